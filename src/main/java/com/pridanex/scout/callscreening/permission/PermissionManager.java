/*
 * Decides which runtime permissions to ask for and which the user has blocked, using a static map
 * of per-permission states that is mirrored to the "Permission_State" shared preferences. Request
 * types 0, 2, 3, 4 and 6 select a fixed permission array. requestPermissions loads the map from
 * preferences when it is empty, sorts each ungranted permission into a request list or a blocked
 * list, starts the system request with the type as request code and returns the blocked ones.
 * verifyPermissions checks a group afterwards and drops the states of granted permissions, while
 * getMissingPermissions only reports what is ungranted.
 */
package com.pridanex.scout.callscreening.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PermissionManager {

    /**
     * Set by getPermissionsForType to the name of the group it selected last.
     */
    private static String lastGroupName;

    private static final String[] appPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
    };

    private static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS
    };

    private static final String[] smsPermissions = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
    };

    /**
     * Used for request types 4 and 6 and returned as is by getAllPermissions, so every caller gets
     * this same array instance and a change to it would alter later requests.
     */
    private static final String[] allPermissions = {
                                             Manifest.permission.READ_PHONE_STATE,
                                             Manifest.permission.PROCESS_OUTGOING_CALLS,
                                             Manifest.permission.READ_CALL_LOG,
                                             Manifest.permission.WRITE_CALL_LOG,
                                             Manifest.permission.WRITE_CONTACTS,
                                             Manifest.permission.READ_CONTACTS,
                                             Manifest.permission.READ_SMS,
                                             Manifest.permission.SEND_SMS,
                                             Manifest.permission.RECEIVE_SMS,
                                             Manifest.permission.CALL_PHONE,
                                                        };

    private static final String TAG = PermissionManager.class.getSimpleName();
    /**
     * Maps a permission to 1 once it has been requested in a rationale case; a permission with no
     * entry has not been marked. Shared by all callers and read from preferences only while it is
     * empty.
     */
    private static final HashMap<String, Integer> permissionStates = new HashMap<>();

    /**
     * Checks each permission of the type's group against the activity and returns the ungranted
     * ones in group order; an empty list means the whole group is granted. Unlike
     * requestPermissions it neither reads nor changes the stored states.
     */
    public static ArrayList<String> getMissingPermissions(final int requestType, final Activity activity) {
        ArrayList<String> missingList = new ArrayList<>();
        String [] requiredPermissions = getPermissionsForType(requestType);
        for (String permission : requiredPermissions) {
            if (activity.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missingList.add(permission);
            }
        }
        return missingList;

    }

    /**
     * Replaces the in-memory map with every entry in the preferences file; the cast relies on the
     * file holding only the int values written by savePermissionStates.
     */
    private static void loadPermissionStates(final Context context) {
        permissionStates.clear();
        @SuppressWarnings("unchecked")
        HashMap<String, Integer> all = (HashMap<String, Integer>) context
                .getSharedPreferences("Permission_State", Context.MODE_PRIVATE)
                .getAll();
        for (Map.Entry<String, Integer> entry : all.entrySet()) {
            permissionStates.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Everything counts as granted below API 23, where permissions are given at install; a null
     * context counts as not granted and is only logged.
     */
    private static boolean hasPermission(final Context context, final String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context != null) {
            if (context.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permission:" + permission + ":" + context.checkSelfPermission(permission));
            } else {
                return true;
            }
        } else {
            Log.i(TAG, " context is null in hasPermission");
        }
        return false;
    }

    /**
     * Returns false at the first ungranted permission, so entries after it keep their state. Each
     * granted permission before that is removed from the map and the remaining map is written to
     * preferences, once per permission.
     */
    public static boolean verifyPermissions(final Context context, final String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            } else {
                permissionStates.remove(permission);
                savePermissionStates(context);
            }
        }
        return true;
    }

    public static String[] getAllPermissions() {
        return allPermissions;
    }

    /**
     * Maps a request type to its group and records lastGroupName; types 4 and 6 share the full
     * list, and any other value, for example 1 or 5, gives null.
     */
    private static String[] getPermissionsForType(int requestType) {
        String [] requestedPermission = null;
        switch (requestType) {
            case 0:
                lastGroupName = "APP";
                requestedPermission = appPermissions;
                break;
            case 2:
                lastGroupName = "CONTACTS";
                requestedPermission = contactsPermissions;
                break;
            case 3:
                lastGroupName = "SMS";
                requestedPermission = smsPermissions;
                break;
            case 6:
            case 4:
                lastGroupName = "READ_PHONE_STATE";
                requestedPermission = allPermissions;
                break;
        }
        return requestedPermission;
    }

    /**
     * Returns 6, which getPermissionsForType maps to the full list, the same as the 4 from
     * getPhoneRequestType.
     */
    public static int getCallRequestType() {
        return 6;
    }

    public static int getPhoneRequestType() {
        return 4;
    }

    /**
     * Returns null without asking when the activity is null or the type is unknown. Otherwise the
     * system request is started only for the ungranted permissions that are not blocked, with
     * requestType as request code, and the method returns the blocked ones, or null if there are
     * none.
     */
    public static ArrayList<String> requestPermissions(int requestType, Activity activity) {
        if (activity == null) {
            return null;
        } else {
            String [] requestedPermission = getPermissionsForType(requestType);
            if (requestedPermission == null) {
                return null;
            }
            ArrayList<String> requestList = new ArrayList<>();
            ArrayList<String> blockedList = new ArrayList<>();

            // Once the map has entries it is kept in memory and the preferences are not read
            // again.
            if (permissionStates.size() == 0) {
                loadPermissionStates(activity);
            }
            for (String permission : requestedPermission) {
                if (activity.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "rationale - " + activity.shouldShowRequestPermissionRationale(permission));
                    // Example for READ_SMS: on the first call there is no entry and no rationale,
                    // so it is requested unmarked. After one denial the rationale shows, so it is
                    // requested and marked 1. If the user then picks never ask again, the
                    // rationale stops while the mark stays 1, so it goes to blockedList and is not
                    // requested.
                    if (permissionStates.get(permission) == null && !activity.shouldShowRequestPermissionRationale
                        (permission)) {
                        /* first time asking*/
                        requestList.add(permission);
                    } else if (permissionStates.get(permission) == null && activity.shouldShowRequestPermissionRationale
                            (permission)) {
                        /* not asked before, but user already denied once */
                        requestList.add(permission);
                        permissionStates.put(permission, 1);
                    } else if (permissionStates.get(permission) == 1 && !activity.shouldShowRequestPermissionRationale
                            (permission)) {
                        /* user pressed never ask again */
                        blockedList.add(permission);
                    } else {
                        /* user pressed deny but asked before */
                        requestList.add(permission);
                        permissionStates.put(permission, 1);
                    }
                    // Runs once for each ungranted permission, so the preferences are written even
                    // when no state changed.
                    savePermissionStates(activity);
                }
            }

            // The system call is skipped when every ungranted permission is blocked or all are
            // granted; the result then comes only through the return value.
            if (requestList.size() != 0) {
                String[] requestArr = new String[requestList.size()];
                requestArr = requestList.toArray(requestArr);
                activity.requestPermissions(requestArr, requestType);
            }

            return (blockedList.size() != 0) ? blockedList : null;
        }
    }

    /**
     * Copies every entry of the map into the preferences file as an int and commits asynchronously
     * with apply.
     */
    private static void savePermissionStates(final Context context) {
        final SharedPreferences permissionStatesSharedPreference =
                context.getSharedPreferences("Permission_State", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = permissionStatesSharedPreference.edit();
        Iterator<String> iterator = permissionStates.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            editor.putInt(key, permissionStates.get(key));
        }
        editor.apply();
    }
}
