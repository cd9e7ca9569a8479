/*
 * Shows one SMS message's details in an alert dialog: its type, the other party's address, when it
 * was sent, and either when it was received or its delivery report. The message comes in through
 * the constructor and is also packed into a string array in the arguments. onCreate unpacks that
 * array when the framework has recreated the fragment without the message. onCreateDialog then
 * inflates the layout, looks up its eight text views and fills them, picking the labels by whether
 * the message type is the inbox type.
 */
package com.pridanex.scout.callscreening.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.ConversationEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The message is also kept in the arguments, so a fragment recreated by the framework through the
 * no-argument constructor gets it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class MessageDetailsDialog extends AppCompatDialogFragment {
    private TextView typeLabel;
    private TextView fromToLabel;
    private TextView deliveryLabel;
    private TextView sentLabel;
    private TextView typeValue;
    private TextView fromToValue;
    private TextView deliveryValue;
    private TextView sentValue;
    /**
     * Set either by the message constructor or, after recreation, by onCreate; onCreateDialog
     * assumes it is non-null.
     */
    private ConversationEntry message;

    public MessageDetailsDialog() {
    }

    @SuppressLint("ValidFragment")
    public MessageDetailsDialog(ConversationEntry message) {
        this.message = message;
        // The array's order must match the ConversationEntry constructor's parameters, because
        // onCreate passes its ten slots back by position.
        Bundle args = new Bundle();
        // The dialog does not read the thread id, which has no getter.
        args.putStringArray("message", new String[]{message.getId(), message.getBody(), null, message.getType(), message.getDate(), message.getSubscriptionId(), message.getErrorCode(), message.getDeliveryStatus(), message.getAddress(), message.getSentDate()});
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only when the no-argument constructor was used; the arguments must then hold the
        // "message" array, or getArguments() returns null here.
        if (message == null) {
            String[] fields = getArguments().getStringArray("message");
            message = new ConversationEntry(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], fields[9]);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.view_details_dialog, null);
        builder.setView(layout);
        builder.setTitle(getString(R.string.message_details));

        typeLabel = layout.findViewById(R.id.lblsms_type);
        fromToLabel = layout.findViewById(R.id.lblsmsfromto);
        sentLabel = layout.findViewById(R.id.lblsmssent);
        deliveryLabel = layout.findViewById(R.id.lblreceived_delivery);
        typeValue = layout.findViewById(R.id.sms_type);
        fromToValue = layout.findViewById(R.id.smsfromto);
        sentValue = layout.findViewById(R.id.smssent);
        deliveryValue = layout.findViewById(R.id.received_delivery);
        // KK is the 0 to 11 hour with an AM/PM marker, so 14:05 on 3 March formats as "03 Mar ,
        // 02:05 PM", with the month name taken from the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM , KK:mm a");

        // String.valueOf shows a null address as the text "null" instead of throwing.
        fromToValue.setText(String.valueOf(message.getAddress()));
        sentLabel.setText(getString(R.string.sent));
        // Dates are held as strings of epoch milliseconds; Long.parseLong throws
        // NumberFormatException on any other text, and the dialog then fails to build.
        sentValue.setText(
                dateFormat.format(new Date(Long.parseLong(message.getSentDate()))));

        typeLabel.setText(getString(R.string.type));
        typeValue.setText(getString(R.string.message_type));
        // The inbox type is treated as received. Every other type takes the sent/delivery branch.
        if (Telephony.Sms.MESSAGE_TYPE_INBOX == Integer.parseInt(message.getType())) {
            fromToLabel.setText(getString(R.string.from) + " : ");
            deliveryLabel.setText(getString(R.string.recevied) + " : ");
            deliveryValue.setText(
                    dateFormat.format(new Date(Long.parseLong(message.getReceivedDate()))));

        } else {
            fromToLabel.setText(getString(R.string.to));
            deliveryLabel.setText(getString(R.string.delivery_report) + " : ");
            // Only the status string "0" is shown as received; any other value is shown as not
            // received.
            if (message.getDeliveryStatus().equals("0")) {
                deliveryValue.setText(getString(R.string.recevied));
            } else {
                deliveryValue.setText(getString(R.string.not_recevied));
            }
        }
        // No buttons are added, so the dialog holds only the layout and the title.
        return builder.create();
    }

}
