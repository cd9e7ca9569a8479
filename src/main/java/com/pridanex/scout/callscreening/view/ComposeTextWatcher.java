package com.pridanex.scout.callscreening.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

/**
 * Keeps the activity's select-all state in step with edits to the compose text. It also records
 * the latest text.
 */
class ComposeTextWatcher implements TextWatcher {
    final ComposeMessageActivity activity;

    ComposeTextWatcher(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.composeText.getText() != null) {
            // Compares the original length with the trimmed current length. Equal lengths are
            // treated as "text deleted", so select-all stays active.
            boolean textDeleted = activity.originalText.length() == activity.composeText.getText().toString().trim().length();
            // Any edit that changes the trimmed length ends select-all. The selection collapses to
            // the start, the key listener is dropped, and the menu is rebuilt.
            if (activity.selectAllActive && !textDeleted) {
                activity.composeText.setSelection(0, 0);
                activity.composeText.setOnKeyListener(null);
                activity.selectAllActive = false;
                activity.selectionMode = false;
                activity.invalidateOptionsMenu();
            }
        } else {
            Log.e(activity.tag, "EditText.getText is returning null value");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the activity's current text in step after every change.
        activity.currentText = s.toString();
    }
}
