package com.pridanex.scout.callscreening.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pridanex.scout.callscreening.R;

/**
 * Touch handler for the recipients field. A tap released over the right-hand compound drawable
 * starts the contact picker.
 */
class ContactPickerTouchListener implements View.OnTouchListener {
    final ComposeMessageActivity activity;

    ContactPickerTouchListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Index 2 in the array from getCompoundDrawables() is the right-hand drawable (the order
        // is left, top, right, bottom).
        final int DRAWABLE_RIGHT = 2;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap on the right-hand drawable of the number field opens the contact picker
            if (event.getRawX() >= (activity.recipientsField.getRight() - activity.recipientsField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                Intent contactPickerIntent = new Intent("com.android.contacts.action.MULTI_PICK", ContactsContract.Contacts.CONTENT_URI);
                try {
                    activity.startActivityForResult(contactPickerIntent, 1000);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, R.string.contact_app_not_found, Toast.LENGTH_SHORT).show();
                }
                // Set even when no contacts app exists and the toast was shown. The touch then
                // counts as consumed in both cases.
                handled = true;
            }
        }
        return handled;
    }
}
