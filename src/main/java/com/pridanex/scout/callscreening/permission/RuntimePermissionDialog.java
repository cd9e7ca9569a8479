/*
 * Shows a dialog for permissions the user has blocked from being requested again, listing their
 * permission groups with icons and offering to open the app's settings page or cancel.
 * showPermissionPopup first has PermissionManager request the type's permissions; the blocked list
 * it gets back decides whether a dialog is shown, kept, replaced or dismissed. One DialogState,
 * created when the private singleton is first loaded, records the showing dialog with its request
 * type, function name and permissions, so repeated calls do not stack dialogs. Cancelling reports
 * the request type to the activity when it implements PermissionDialogListener, and to
 * dialogListener when it is set.
 */
package com.pridanex.scout.callscreening.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanex.scout.callscreening.R;

import java.util.ArrayList;

public class RuntimePermissionDialog {

    private static final String TAG = "g";

    /**
     * True from the moment the settings button is pressed until a new dialog is built, the dialog
     * is cancelled or its cancel button is used.
     */
    private static boolean settingsOpened = false;

    /**
     * Notified from the cancel listener only when it is non-null.
     */
    private static PermissionDialogListener dialogListener;

    /**
     * Created by the singleton constructor; describes the dialog currently tracked so that a
     * repeat call can be recognised.
     */
    private static DialogState dialogState;

    public interface PermissionDialogListener {
        void onRequestCancelled(int requestCode);
    }

    /**
     * Holds the dialog shown, its request type, function name and blocked permissions; a
     * requestType of -1 with null fields means nothing is tracked, which reset restores.
     */
    private static class DialogState {
        private AlertDialog dialog = null;
        private int requestType = -1;
        private String functionName = null;
        private ArrayList<String> permissions = null;

        DialogState() {
        }

        AlertDialog getDialog() {
            return dialog;
        }

        void setRequestType(int requestType) {
            this.requestType = requestType;
        }

        void setDialog(AlertDialog dialog) {
            this.dialog = dialog;
        }

        void setFunctionName(String functionName) {
            this.functionName = functionName;
        }

        void setPermissions(ArrayList<String> permissions) {
            this.permissions = permissions;
        }

        String getFunctionName() {
            return functionName;
        }

        int getRequestType() {
            return requestType;
        }

        ArrayList<String> getPermissions() {
            return permissions;
        }

        void reset() {
            dialog = null;
            requestType = -1;
            functionName = null;
            permissions = null;
        }
    }

    /**
     * Returns the icon resource of the permission's group, or 0 if either lookup fails; a 0 later
     * keeps that permission's row out of the dialog.
     */
    private static int getPermissionIcon(Context context, String permission) {
        int drawableId = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PermissionInfo info = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            PermissionGroupInfo group = pm.getPermissionGroupInfo(info.group, PackageManager
                    .GET_META_DATA);
            drawableId = group.icon;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return drawableId;
    }

    /**
     * Builds and shows the dialog, returning null without showing anything when the activity is
     * null or destroyed. Synchronized on the class, so two callers cannot build dialogs at the
     * same time. functionName must be non-null and appear in the formatted text, since its first
     * occurrence is made bold by index.
     */
    private static synchronized AlertDialog createPermissionDialog(ArrayList<String>
                                                                   permissions, final int requestType, final Activity activity, String
                                                                   functionName) {
        if (activity == null || activity.isDestroyed()) {
            return null;
        }
        // Cleared for each new dialog so that an earlier settings visit is not carried over.
        settingsOpened = false;
        String dialogText = activity.getBaseContext().getString(R.string
                .permission_popup_function_description, functionName);
        SpannableStringBuilder builder = new SpannableStringBuilder(dialogText);
        // If the text reads "Allow access for Backup" with functionName "Backup", indexOf gives 17
        // and the bold span covers 17 to 23.
        builder.setSpan(new StyleSpan(Typeface.BOLD), dialogText.indexOf(functionName), dialogText
                .indexOf(functionName) + functionName.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = inflater.inflate(R.layout.custom_runtime_permission_dialog, null);
        TextView txtBody = dialogView.findViewById(R.id.runtime_permission_txt_body);
        View bodyLayout = dialogView.findViewById(R.id.runtime_permission_body_layout);
        txtBody.setText(builder);
        String addedLabels = "";
        // Inflates one row per permission, but rows are deduplicated by group label, so two SMS
        // permissions that report the same label give a single row.
        for (String permission : permissions) {
            View itemView = inflater.inflate(R.layout.runtime_permission_package_item, null);
            ImageView icon = itemView.findViewById(R.id.runtime_permission_image);
            int drawableId = getPermissionIcon(activity.getBaseContext(), permission);
            Drawable d = drawableId != 0 ? activity.getDrawable(drawableId) : null;
            if (d == null) {
                d = ContextCompat.getDrawable(activity, R.mipmap.ic_msg_launcher);
            }
            d.setTint(activity.getResources().getColor(R.color
                    .runtime_permission_popup_icon_color, activity.getTheme()));
            icon.setImageDrawable(d);
            String label = getPermissionGroupLabel(activity.getBaseContext(), permission);

            TextView labelTextView = itemView.findViewById(R.id.runtime_permission_package_name);
            labelTextView.setText(label);
            // The duplicate check is a substring test on the joined labels, so a label contained
            // in an earlier one, or spanning two joined labels, is also skipped; a permission with
            // no label gets no row.
            if (label == null || addedLabels.contains(label)) {
                continue;
            }
            addedLabels = addedLabels.concat(label);
            // The label is recorded before this check, so a later permission with the same label
            // but a valid icon still gets no row.
            if (drawableId == 0) {
                continue;
            }
            ((LinearLayout) bodyLayout).addView(itemView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        dialogBuilder.setView(dialogView);
        dialogBuilder.setOnDismissListener(dialog -> {
            if (requestType == 0) {
                boolean opened = settingsOpened;
            }
        });
        // The cancel button notifies only the activity listener, not dialogListener, unlike the
        // cancel listener below.
        dialogBuilder.setNegativeButton(R.string.cancel_action, (dialog, which) -> {
            settingsOpened = false;
            dialog.dismiss();
            if (activity instanceof PermissionDialogListener) {
                ((PermissionDialogListener) activity).onRequestCancelled(requestType);
            }
        });
        // Opens the app details screen with request code 5 for the activity's result callback, and
        // marks that settings were opened.
        dialogBuilder.setPositiveButton(R.string.permission_popup_SETTINGS, (dialog, which) -> {
            try {
                settingsOpened = true;
                activity.startActivityForResult(createAppSettingsIntent(), 5);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        });
        // Runs on back press or any other cancel, since touch-outside cancel is disabled below; it
        // notifies both listeners before dismissing.
        dialogBuilder.setOnCancelListener(dialog -> {
            settingsOpened = false;
            if (dialogListener != null) {
                dialogListener.onRequestCancelled(requestType);
            }
            if (activity instanceof PermissionDialogListener) {
                ((PermissionDialogListener) activity).onRequestCancelled(requestType);
            }
            dialog.dismiss();
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Has PermissionManager request the type's permissions and shows the dialog only for those it
     * reports as blocked.
     */
    public static void showPermissionPopup(int requestType,
                                           Activity activity, String functionName) {
        // Forces the singleton's holder class to initialise, whose constructor creates
        // dialogState.
        if (dialogState == null) {
            getInstance();
        }
        ArrayList<String> permissions = PermissionManager.requestPermissions(requestType,
                activity);
        // A null result means nothing is blocked, or the activity or type could not be used, so
        // any dialog still showing is closed and the state cleared.
        if (permissions == null) {
            if (dialogState == null || dialogState.getDialog() == null || !dialogState.getDialog().isShowing()) {
                return;
            }
            /* No blocked permissions left to show, so dismiss any dialog still showing */
            try {
                // Dismissing a dialog whose window is no longer attached can throw
                // IllegalArgumentException; it is logged and the state is reset anyway.
                dialogState.getDialog().dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            dialogState.reset();
            return;
        }
        if (dialogState != null && dialogState.getDialog() != null && dialogState.getDialog().isShowing()) {
            // The list comparison is order-sensitive; a repeat call that yields the same blocked
            // list for the same type and function keeps the existing dialog.
            if (dialogState.getRequestType() == requestType && dialogState.getFunctionName().equals(functionName) && dialogState.getPermissions() != null && dialogState.getPermissions().equals(permissions)) {
                /* Same dialog is being displayed for the same request */
                return;
            }
            try {
                dialogState.getDialog().dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            dialogState.reset();
        }
        if (dialogState != null) {
            // Creation returns null for a null or destroyed activity; then only the dialog field
            // is set and the other fields keep their previous values.
            dialogState.setDialog(createPermissionDialog(permissions, requestType,
                    activity, functionName));
            if (dialogState.getDialog() != null) {
                dialogState.setRequestType(requestType);
                dialogState.setFunctionName(functionName);
                dialogState.setPermissions(permissions);
                Log.d("Permission", "mLastRequestType :" + dialogState.getRequestType() + "FunctionName" +
                        " :" + dialogState.getFunctionName());
            }
        }
    }

    /**
     * Returns the lazily created instance; loading InstanceHolder on the first call runs the
     * constructor once, as the JVM initialises a class only once.
     */
    private static RuntimePermissionDialog getInstance() {
        return RuntimePermissionDialog.InstanceHolder.INSTANCE;
    }

    /**
     * Sets the static dialogState; it is private and reached here only through InstanceHolder.
     */
    private RuntimePermissionDialog() {
        dialogState = new DialogState();
    }

    private static final class InstanceHolder {
        static final RuntimePermissionDialog INSTANCE = new RuntimePermissionDialog();
    }

    /**
     * Returns the label read from the group's label resource, or null when a lookup fails.
     */
    private static String getPermissionGroupLabel(Context context, String permission) {
        String label = null;
        try {
            PackageManager pm = context.getPackageManager();
            PermissionInfo info = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            PermissionGroupInfo group = pm.getPermissionGroupInfo(info.group, PackageManager
                    .GET_META_DATA);
            // From Android 10 platform permissions report the label-less group UNDEFINED, so a
            // missing label resource counts as no label.
            label = context.getResources().getString(group.labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return label;
    }

    /**
     * Targets the app details settings page for a fixed package name; CLEAR_TOP together with
     * SINGLE_TOP reuses an existing instance of the target at the top instead of stacking a new
     * one.
     */
    private static Intent createAppSettingsIntent() {
        Intent intent = new Intent()
                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", "com.pridanex.scout.callscreening", null));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

}
