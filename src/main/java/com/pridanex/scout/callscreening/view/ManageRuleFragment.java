/*
 * Presents a dialog for one screened number that shows which call and message directions are
 * restricted in the current list, and lets the user toggle each direction or delete the number.
 * The number and list type come in through the two-argument constructor, or from the arguments
 * bundle read in onCreate after the framework recreates the fragment. onCreateView turns the four
 * flags and two listed values into colored or gray icons. onActivityCreated fetches the repository
 * from the application object. Each click in onClick schedules at most one repository change,
 * chosen from the state the dialog was opened with, and then closes the dialog.
 */
package com.pridanex.scout.callscreening.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

public class ManageRuleFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Obtained from the application in onActivityCreated; every onClick branch and the delete
     * confirmation call it, so it must be set before any click is handled.
     */
    private MessageRepository ruleRepository;
    /**
     * Rule state of the number when the dialog opened; onClick chooses every change from this
     * object's flags and listed values, and this class never sets them itself.
     */
    private CallDetails screenedNumber;
    /**
     * Read as 0 or 1 by the title code and the click handlers; any other value leaves the title
     * unset and makes the no-rule click branches schedule nothing.
     */
    private int listMode;

    public ManageRuleFragment() {
    }

    /**
     * The number and list type are also kept in the arguments, so a fragment recreated by the
     * framework through the no-argument constructor gets them back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public ManageRuleFragment(CallDetails screenedNumber, int listMode) {
        this.listMode = listMode;
        this.screenedNumber = screenedNumber;
        Bundle args = new Bundle();
        // The positions in both arrays must stay in step with the indices onCreate reads: number,
        // call listed, message listed, then incoming call, outgoing call, incoming message,
        // outgoing message.
        args.putStringArray("number", new String[]{screenedNumber.getNumber(), screenedNumber.getCallListed(), screenedNumber.getMessageListed()});
        args.putBooleanArray("flags", new boolean[]{screenedNumber.isIncomingCallRestricted(), screenedNumber.isOutgoingCallRestricted(), screenedNumber.isIncomingMessageRestricted(), screenedNumber.isOutgoingMessageRestricted()});
        args.putInt("list_type", listMode);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screenedNumber is null only when the fragment was built through the no-argument
        // constructor, so only then are both fields rebuilt from the bundle; the two-argument path
        // has already set them.
        if (screenedNumber == null) {
            String[] number = getArguments().getStringArray("number");
            boolean[] flags = getArguments().getBooleanArray("flags");
            screenedNumber = new CallDetails(number[0], number[1], number[2], flags[0], flags[1], flags[2], flags[3]);
            listMode = getArguments().getInt("list_type");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment machinery attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.manage_dailog, container ,false);
        TextView title = view.findViewById(R.id.title);
        TextView callIn = view.findViewById(R.id.call_in);
        TextView callOut = view.findViewById(R.id.call_out);
        TextView msgIn = view.findViewById(R.id.message_in);
        TextView msgOut = view.findViewById(R.id.message_out);
        TextView delete = view.findViewById(R.id.delete);

        // All five buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        callIn.setOnClickListener(this);
        msgIn.setOnClickListener(this);
        msgOut.setOnClickListener(this);
        delete.setOnClickListener(this);
        callOut.setOnClickListener(this);

        // list type 0 is the white list, 1 the black list
        if (listMode == 0){
            title.setText(R.string.manage_white_list);
        }else if (listMode == 1){
            title.setText(R.string.manage_black_list);
        }

        // A callListed of "NA" means no call rule exists, so both call icons show gray; when it is
        // set, both call flags false matches no branch and leaves the layout's own icons.
        if (!"NA".equals(screenedNumber.getCallListed())) {
            if (screenedNumber.isIncomingCallRestricted() && screenedNumber.isOutgoingCallRestricted()){
                callIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.call_in, 0);
                callOut.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.call_out, 0);
            } else if (screenedNumber.isIncomingCallRestricted() && !screenedNumber.isOutgoingCallRestricted()){
                callIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.call_in, 0);
                callOut.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.call_out_gray, 0);
            } else if (!screenedNumber.isIncomingCallRestricted() && screenedNumber.isOutgoingCallRestricted()){
                callIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.call_in_gray, 0);
                callOut.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.call_out, 0);
            }
        } else {
            callIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.call_in_gray, 0);
            callOut.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.call_out_gray, 0);
        }

        // Message icons follow the same scheme as the call icons, using messageListed for the
        // no-rule case and the two message flags for incoming and outgoing.
        if (!"NA".equals(screenedNumber.getMessageListed())) {
            if (screenedNumber.isIncomingMessageRestricted() && screenedNumber.isOutgoingMessageRestricted()){
                msgIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.message_in_small, 0);
                msgOut.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.message_out_small, 0);
            } else if (screenedNumber.isIncomingMessageRestricted() && !screenedNumber.isOutgoingMessageRestricted()){
                msgIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.message_in_small, 0);
                msgOut.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.message_out_gray, 0);
            }
            else if (!screenedNumber.isIncomingMessageRestricted() && screenedNumber.isOutgoingMessageRestricted()){
                msgIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.message_in_gray, 0);
                msgOut.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.message_out_small, 0);
            }
        } else {
            msgIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.message_in_gray, 0);
            msgOut.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.message_out_gray, 0);
        }

        TextView number = view.findViewById(R.id.phone_number);
        number.setText(screenedNumber.getNumber());

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity's application context must be a CallScreeningApp, or this cast throws.
        ruleRepository = ((CallScreeningApp)getActivity().getApplicationContext()).getMessageRepository();
    }

    // Rule types: "W" white list, "B" black list, "NA" no rule; direction 0 is incoming, 1 outgoing
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_in:
                // For incoming calls, the last argument is true where the incoming flag is
                // currently unset and false where it is set, and "NA" is sent only when incoming
                // is the sole restricted call direction. Example: with only outgoing restricted in
                // the black list, the fourth branch sends "B" with true.
                String newType = "";
                int direction = 0;
                // getCallListed is called directly, so a null value throws here, while the icon code
                // above compares "NA" against it without calling it.
                if (screenedNumber.getCallListed().equals("NA")) {
                    if (listMode == 0){
                        newType = "W";
                        ruleRepository.scheduleEntryUpdate(screenedNumber, newType, listMode, direction, true);

                    } else if (listMode == 1){
                        newType = "B";
                        ruleRepository.scheduleEntryUpdate(screenedNumber, newType, listMode, direction, true);
                    }

                } else if (screenedNumber.isIncomingCallRestricted() && screenedNumber.isOutgoingCallRestricted()){
                    if (listMode == 0){
                        ruleRepository.scheduleEntryUpdate(screenedNumber, "W", listMode, direction, false);

                    } else {
                        ruleRepository.scheduleEntryUpdate(screenedNumber, "B", listMode, direction, false);
                    }
                } else if (screenedNumber.isIncomingCallRestricted() && !screenedNumber.isOutgoingCallRestricted()){
                    ruleRepository.scheduleEntryUpdate(screenedNumber, "NA", listMode, direction, false);

                } else if (!screenedNumber.isIncomingCallRestricted() && screenedNumber.isOutgoingCallRestricted()){
                    if (listMode == 0){
                        ruleRepository.scheduleEntryUpdate(screenedNumber, "W", listMode, direction, true);

                    } else {
                        ruleRepository.scheduleEntryUpdate(screenedNumber, "B", listMode, direction, true);
                    }

                }
                // Reached after every branch, including when callListed is set but both call flags
                // are false, in which case nothing is scheduled before the dialog closes.
                dismiss();
                break;

            case R.id.call_out:
                int outDirection = 1;
                // Mirrors the incoming case with direction 1: true is sent where the outgoing flag
                // is unset, false where it is set, and "NA" only when outgoing is the sole
                // restricted call direction.
                if (screenedNumber.getCallListed().equals("NA")) {
                    if (listMode == 0){
                        ruleRepository.scheduleEntryUpdate(screenedNumber, "W", listMode, outDirection, true);

                    } else if (listMode == 1){
                        ruleRepository.scheduleEntryUpdate(screenedNumber, "B", listMode, outDirection, true);
                    }
                } else if (screenedNumber.isIncomingCallRestricted() && screenedNumber.isOutgoingCallRestricted()){
                    if (listMode == 0){
                        ruleRepository.scheduleEntryUpdate(screenedNumber, "W", listMode, outDirection, false);

                    } else {
                        ruleRepository.scheduleEntryUpdate(screenedNumber, "B", listMode, outDirection, false);
                    }
                } else if (screenedNumber.isIncomingCallRestricted() && !screenedNumber.isOutgoingCallRestricted()){
                    if (listMode == 0){
                        ruleRepository.scheduleEntryUpdate(screenedNumber, "W", listMode, outDirection, true);

                    } else {
                        ruleRepository.scheduleEntryUpdate(screenedNumber, "B", listMode, outDirection, true);
                    }

                } else if (!screenedNumber.isIncomingCallRestricted() && screenedNumber.isOutgoingCallRestricted()){
                    ruleRepository.scheduleEntryUpdate(screenedNumber, "NA", listMode, outDirection, false);
                }
                dismiss();
                break;

            case R.id.message_in:
                 int msgInDirection = 0;
                // Message buttons use scheduleEntryMove, keyed on messageListed, where call buttons
                // use scheduleEntryUpdate keyed on callListed.
                if (screenedNumber.getMessageListed().equals("NA")) {
                    // Same mapping as the call buttons, applied to the message flags: with no
                    // message rule, the list type is sent with true for incoming, and nothing is
                    // scheduled when listMode is neither 0 nor 1.
                    if (listMode == 0){
                        ruleRepository.scheduleEntryMove(screenedNumber, "W", listMode, msgInDirection, true);

                    } else if (listMode == 1){
                        ruleRepository.scheduleEntryMove(screenedNumber, "B", listMode, msgInDirection, true);
                    }

                } else if (screenedNumber.isIncomingMessageRestricted() && screenedNumber.isOutgoingMessageRestricted()){
                    if (listMode == 0){
                        ruleRepository.scheduleEntryMove(screenedNumber, "W", listMode, msgInDirection, false);

                    } else {
                        ruleRepository.scheduleEntryMove(screenedNumber, "B", listMode, msgInDirection, false);
                    }

                } else if (screenedNumber.isIncomingMessageRestricted() && !screenedNumber.isOutgoingMessageRestricted()){
                    ruleRepository.scheduleEntryMove(screenedNumber, "NA", listMode, msgInDirection, false);

                } else if (!screenedNumber.isIncomingMessageRestricted() && screenedNumber.isOutgoingMessageRestricted()){
                    if (listMode == 0) {
                        ruleRepository.scheduleEntryMove(screenedNumber, "W", listMode, msgInDirection, true);

                    } else {
                        ruleRepository.scheduleEntryMove(screenedNumber, "B", listMode, msgInDirection, true);
                    }
                }
                // As with calls, messageListed set with both message flags false matches no branch
                // and schedules nothing.
                dismiss();
                break;

            case R.id.message_out:
                int msgOutDirection = 1;
                // The branches below come in a different order from message_in, but each flag
                // combination maps the same way for direction 1: "NA" only when outgoing is the
                // sole restricted message direction, true where outgoing is unset.
                if (screenedNumber.getMessageListed().equals("NA")) {
                    if (listMode == 0){
                        ruleRepository.scheduleEntryMove(screenedNumber, "W", listMode, msgOutDirection, true);

                    } else if (listMode == 1){
                        ruleRepository.scheduleEntryMove(screenedNumber, "B", listMode, msgOutDirection, true);
                    }
                } else if (screenedNumber.isIncomingMessageRestricted() && screenedNumber.isOutgoingMessageRestricted()){
                    if (listMode == 0) {
                        ruleRepository.scheduleEntryMove(screenedNumber, "W", listMode, msgOutDirection, false);

                    } else {
                        ruleRepository.scheduleEntryMove(screenedNumber, "B", listMode, msgOutDirection, false);
                    }
                } else if (!screenedNumber.isIncomingMessageRestricted() && screenedNumber.isOutgoingMessageRestricted()){
                    ruleRepository.scheduleEntryMove(screenedNumber, "NA", listMode, msgOutDirection, false);

                } else if (screenedNumber.isIncomingMessageRestricted() && !screenedNumber.isOutgoingMessageRestricted()){
                    if (listMode == 0) {
                        ruleRepository.scheduleEntryMove(screenedNumber, "W", listMode, msgOutDirection, true);

                    } else {
                        ruleRepository.scheduleEntryMove(screenedNumber, "B", listMode, msgOutDirection, true);
                    }
                }
                dismiss();
                break;

            case R.id.delete:
                // The context is captured before dismiss(), so the confirm callback can still show its
                // toast after this dialog has closed.
                Context context = getActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, so the confirmation closes only through its cancel or confirm
                // button.
                builder.setCancelable(false);
                builder.setTitle(R.string.delete_number);
                String msg = getString(R.string.want_to_delete) + " " + screenedNumber.getNumber();
                builder.setMessage(msg);
                builder.setNegativeButton(R.string.cancel_action, (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // Runs after this fragment has been dismissed; the lambda still holds this
                    // fragment, so it reads the same repository, number and list type.
                    ruleRepository.scheduleEntryRemoval(screenedNumber, listMode);
                    CallScreeningUtils.showToast(context, context.getString(R.string.number_deleted));
                });

                // The confirmation is a separate dialog shown before this one is dismissed, so it
                // stays on screen after dismiss() closes the manage dialog.
                builder.show();
                dismiss();
                break;

            default:
                break;
        }
    }
}
