/*
 * Decides whether incoming and outgoing calls are blocked, and acts on that decision.
 * PhoneCallReceiver drives it through two static entry points that lazily create one shared
 * instance: dispatchCallState for phone state changes, and isBlocked for outgoing calls. A ringing
 * state starts CallStateTask, which checks the lists in the background. Back on the main thread,
 * the task registers a CallLogObserver and then either ends the call or answers it. The
 * callAnswered flag links the answer path to the next off-hook state, where the answered call is
 * ended.
 */
package com.pridanex.scout.callscreening.receiver;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.alrivex.state.SpccClient;
import app.service.CallController;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.repository.LocalRepository;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class CallStateHandler {
    private static final String TAG = "h";
    /**
     * Shared instance, which the constructor also assigns. Both static entry points reuse the
     * context of whichever call created it first.
     */
    private static CallStateHandler instance;
    final Context context;
    /**
     * Set after a blocked call is answered, so that the next OFFHOOK state ends that call; cleared
     * once it has been ended.
     */
    private boolean callAnswered = false;
    private CallController callController;
    private SpccClient spccClient;

    private CallStateHandler(Context context) {
        this.context = context;
        spccClient = SpccClient.getInstance(context);
        // The module created for index 5 is cast to CallController. answerCall and endCall fetch
        // the client and module again before each use.
        callController = (CallController) spccClient.createModule(5);
        instance = this;
    }

    /**
     * Answers the ringing call. A failure is only logged, and onPostExecute still sets
     * callAnswered afterwards.
     */
    private void answerCall() {
        spccClient = SpccClient.getInstance(context);
        callController = (CallController) spccClient.createModule(5);
        boolean status = callController.answerRingingCall();
        Log.d(TAG, "Answer call " + (status ? "success" : "failed"));
    }

    /**
     * The context must be the CallScreeningApp application object, because the list checks cast
     * it. PhoneCallReceiver passes the application context.
     */
    public static void dispatchCallState(Context context, int callState, String number) {
        if (instance == null) {
            instance = new CallStateHandler(context);
        }
        instance.handleCallState(callState, number);
    }

    /**
     * Synchronous check for an outgoing number; true means the caller should cancel the call. The
     * calling thread waits until the database check finishes.
     */
    public static boolean isBlocked(Context context, String number) {
        if (instance == null) {
            instance = new CallStateHandler(context);
        }
        return instance.isBlockedSync(number);
    }

    /**
     * Ends the current call through the controller; the result is only logged.
     */
    private void endCall(String number) {
        spccClient = SpccClient.getInstance(context);
        callController = (CallController) spccClient.createModule(5);
        boolean status = callController.endCall();
        Log.d(TAG, "End call " + (status ? "success" : "failed"));
    }


    /**
     * Check for an incoming number. It returns false for emergency numbers or when incoming
     * screening is off. Under rule 2 the number is blocked if any returned blacklist row occurs in
     * the raw number. Under rule 3 it is blocked unless some returned whitelist row occurs in it.
     * Any other rule defers to isUnknownContact.
     */
    private boolean isBlockedByLists(String number) {
        boolean blackListed = false;
        String normalNumber = CallScreeningUtils.normalizeNumber(number);
        LocalRepository dbHelper = LocalRepository.getInstance(context);
        MessageRepository settings = ((CallScreeningApp) context).getMessageRepository();
        if (!(PhoneNumberUtils.isEmergencyNumber(number) || PhoneNumberUtils.isLocalEmergencyNumber(context, number)) && settings.isScreeningIncomingCalls()) {
            int rule = settings.getCallScreeningRule();
            Cursor cursor;

            // check white list and black list (2: blacklist, 3: whitelist, otherwise unknown contacts)
            if (rule == 2) {
                CallScreeningUtils.logQuery(dbHelper.blackListContactDao().findByNumber(normalNumber));
                // The query narrows the candidate rows; the loop below then does a substring test
                // against the raw, unnormalized number.
                cursor = dbHelper.blackListContactDao().queryByNumberAndCall(normalNumber, "B", true);
                if(cursor.getCount()>0 && cursor.moveToFirst()){
                    do{
                        String listedNumber = cursor.getString(cursor.getColumnIndex("contact_number"));
                        // Drops a single leading zero so that a nationally written entry can match
                        // an international number. For example, "0612345" becomes "612345", which
                        // occurs in "+31612345".
                        if(String.valueOf(listedNumber.charAt(0)).equals("0")){
                            listedNumber = listedNumber.substring(1);
                        }
                        if(number.indexOf(listedNumber)!= -1){
                            blackListed =true;
                            break;
                        }
                    }while(cursor.moveToNext());
                }
            } else if (rule == 3) {
                CallScreeningUtils.logQuery(dbHelper.whiteListContactDao().findByNumber(normalNumber));
                cursor = dbHelper.whiteListContactDao().queryByNumberAndCall("%"+normalNumber, "W", true);
                // No whitelist rows at all means the caller is not whitelisted, so it is blocked.
                if(cursor.getCount() <=0){
                    blackListed = true;
                }else if(cursor.moveToFirst()){
                    // Starts as blocked; the first row whose number occurs in the caller's number
                    // clears the flag.
                    blackListed = true;
                    do{
                        String listedNumber = cursor.getString(cursor.getColumnIndex("contact_number"));
                        if(String.valueOf(listedNumber.charAt(0)).equals("0")){
                            listedNumber = listedNumber.substring(1);
                        }
                        if(number.indexOf(listedNumber)!= -1){
                            blackListed =false;
                            break;
                        }
                    }while(cursor.moveToNext());
                }
            } else {
                // Returns directly, because this branch opened no cursor and the close below would
                // have nothing to close.
                return MessageRepository.isUnknownContact(context, number);
            }
            cursor.close();
        }

        return blackListed;
    }

    /**
     * Outgoing counterpart of isBlockedByLists, using the outgoing settings and queries. Each
     * blocking path posts a toast. Under rule 3 the loop blocks as soon as a returned row's number
     * is not contained in the dialed number, so a call passes only if every returned row is
     * contained. For example, with rows "123" and "456", dialing "+1123" is blocked on the second
     * row.
     */
    private boolean isBlockedWithToast(String number) {
        boolean blackListed = false;
        String normalNumber = CallScreeningUtils.normalizeNumber(number);
        LocalRepository dbHelper = LocalRepository.getInstance(context);

        MessageRepository settings = ((CallScreeningApp) context).getMessageRepository();
        if (!(PhoneNumberUtils.isEmergencyNumber(number) || PhoneNumberUtils.isLocalEmergencyNumber(context, number)) && settings.isScreeningOutgoingCalls()) {
            int rule = settings.getOutgoingCallScreeningRule();
            Cursor cursor;
            // check white list and black list (2: blacklist, 3: whitelist, otherwise unknown contacts)
            if (rule == 2) {
                CallScreeningUtils.logQuery(dbHelper.blackListContactDao().findByNumber(normalNumber));
                cursor = dbHelper.blackListContactDao().queryByNumberOutgoingCall(normalNumber, "B", true);
                if(cursor.getCount()>0 && cursor.moveToFirst()){
                    do{
                        String listedNumber = cursor.getString(cursor.getColumnIndex("contact_number"));
                        if(String.valueOf(listedNumber.charAt(0)).equals("0")){
                            listedNumber = listedNumber.substring(1);
                        }
                        if(number.indexOf(listedNumber)!= -1){
                            blackListed =true;
                            // Toasts need the main looper, and this method runs on the executor
                            // thread started by isBlockedSync.
                            new Handler(Looper.getMainLooper()).post(new BlacklistToastRunnable(CallStateHandler.this));
                            break;
                        }
                    }while(cursor.moveToNext());
                }

            } else if (rule == 3) {
                CallScreeningUtils.logQuery(dbHelper.whiteListContactDao().findByNumber(normalNumber));
                cursor = dbHelper.whiteListContactDao().queryByNumberOutgoingCall("%" + normalNumber, "W", true);
                if(cursor.getCount() <=0){
                    blackListed = true;
                    new Handler(Looper.getMainLooper()).post(new WhitelistToastFallbackRunnable(CallStateHandler.this));
                }else if(cursor.moveToFirst()){
                    do{
                        String listedNumber = cursor.getString(cursor.getColumnIndex("contact_number"));
                        if(String.valueOf(listedNumber.charAt(0)).equals("0")){
                            listedNumber = listedNumber.substring(1);
                        }
                        // The test here is the reverse of the incoming whitelist loop: a row that
                        // does not match blocks the call.
                        if(number.indexOf(listedNumber)== -1){
                            blackListed =true;
                            new Handler(Looper.getMainLooper()).post(new WhitelistToastRunnable(CallStateHandler.this));
                            break;
                        }
                    }while(cursor.moveToNext());
                }
            } else {
                // Unknown-contact rule. The toast is posted only when the number is blocked, and
                // the method returns before the cursor close.
                blackListed = MessageRepository.isUnknownContact(context, number);
                if (blackListed) {
                    new Handler(Looper.getMainLooper()).post(new ScreeningToastRunnable(CallStateHandler.this));

                }
                return blackListed;
            }
            cursor.close();
        }

        return blackListed;
    }

    /**
     * Runs isBlockedWithToast on a new single-thread executor and waits for it, so the queries run
     * off the calling thread while the caller still gets an answer. An ExecutionException or an
     * interruption is printed and yields false, meaning not blocked. The executor is shut down
     * after each call.
     */
    private boolean isBlockedSync(String number) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> result = executor.submit(() -> isBlockedWithToast(number));
        boolean blacklisted = false;
        try {
            blacklisted = result.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executor.shutdown();
        return blacklisted;
    }

    /**
     * RINGING starts an asynchronous list check, and each ringing broadcast creates a new task.
     * OFFHOOK ends the call only when this handler answered a blocked call just before. IDLE and
     * other codes are only logged.
     */
    public void handleCallState(int callState, String number) {
        Log.d(TAG, "callStateChanged :" + callState);
        switch (callState) {
            case TelephonyManager.CALL_STATE_RINGING:
                new CallStateTask().execute(number);

                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (callAnswered) {
                    endCall(number);
                    callAnswered = false;
                }

                break;
        }
    }

    /**
     * Runs isBlockedByLists in the background and acts on the result on the main thread.
     */
    class CallStateTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Lets CallLogObserver reach the handler's context.
         */
        final CallStateHandler outer = CallStateHandler.this;
        /**
         * Set in doInBackground; read later by onPostExecute and by CallLogObserver when it
         * deletes the log entry.
         */
        String number;

        @Override
        protected Boolean doInBackground(String... strings) {
            // Only the first argument is used.
            this.number = strings[0];
            return isBlockedByLists(number);
        }

        @Override
        protected void onPostExecute(Boolean blackListed) {
            // The settings are passed to the observer, which later deletes the call log entries
            // for this number.
            MessageRepository settings = ((CallScreeningApp) context).getMessageRepository();
            // removing call log if the call was blocked
            if (blackListed) {
                // The observer is registered before the call is ended or answered, so it catches
                // the log entry written for this call. With a null handler, onChange is delivered
                // on a binder thread.
                CallLogObserver callLogObserver = new CallLogObserver(CallStateTask.this, null, settings);
                context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
                // Voicemail rule 1 declines the call. Rule 2 answers it now and ends it at the
                // following OFFHOOK. Any other value leaves the call ringing, but the observer is
                // still registered.
                if (settings.getVoiceMailScreeningRule() == 1) {
                    // decline incoming call
                    endCall(number);
                } else if (settings.getVoiceMailScreeningRule() == 2) {
                    //accept incoming call and do not include the call log entry in call log.
                    answerCall();
                    // The OFFHOOK broadcast that follows the answer sees this flag and ends the
                    // call.
                    callAnswered = true;
                }
            }
        }
    }
}
