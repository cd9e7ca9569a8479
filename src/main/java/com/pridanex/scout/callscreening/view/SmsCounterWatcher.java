package com.pridanex.scout.callscreening.view;

import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

/**
 * Watches the reply text. It keeps select-all in step and shows the SMS segment counter.
 */
class SmsCounterWatcher implements TextWatcher {
    final ConversationFragment conversation;
        @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Selection syncing runs only when this app is not the default SMS app and the device
            // has no touch screen.
            if (!conversation.getActivity().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(conversation.getActivity())) && !ConversationFragment.isTouchDevice) {
                if (conversation.replyEditText.getText() != null && conversation.originalText != null) {
                    // Equal original and trimmed lengths are treated as "deleted", which keeps
                    // select-all.
                    boolean textDeleted = conversation.originalText.length() == conversation.replyEditText.getText().toString().trim().length();
            if (conversation.isSelectionActive && !textDeleted) {
                conversation.replyEditText.setSelection(0, 0);
                conversation.replyEditText.setOnKeyListener(null);
                conversation.isSelectionActive = false;
                conversation.isTextSelectionMode = false;
                        conversation.getActivity().invalidateOptionsMenu();
            }
        } else {
            Log.e(ConversationFragment.TAG, "getText is returning null value");
                }
            }
        }

        @Override
    public void afterTextChanged(Editable s) {
        int size = s.toString().length();
                // 153 characters per segment. The counter stays hidden below one full segment.
                if (size < SmsMessage.MAX_USER_DATA_SEPTETS_WITH_HEADER) {
                    conversation.messageLengthCount.setVisibility(View.GONE);
                    return;
                }
                conversation.messageLengthCount.setVisibility(View.VISIBLE);
                // Shows what is left in the current segment and the number of full segments. For
                // example, 200 characters gives 106/1, and exactly 306 gives 153/2.
                int remaining = SmsMessage.MAX_USER_DATA_SEPTETS_WITH_HEADER - size % SmsMessage.MAX_USER_DATA_SEPTETS_WITH_HEADER;
        int count = size / SmsMessage.MAX_USER_DATA_SEPTETS_WITH_HEADER;
                conversation.messageLengthCount.setText(remaining + "/" + count);
                // Warns at 765 characters, which is five segments, and again on each edit beyond
                // that.
                if (size >= 765) {
                    CallScreeningUtils.showToast(conversation.getActivity(), conversation.getActivity().getString(R.string.message_limit));
            }
        }

    SmsCounterWatcher(ConversationFragment conversation) {
        this.conversation = conversation;
    }
}
