/*
 * Dialog with a number field and four direction checkboxes. onCreateView reads the list position
 * argument and wires both buttons to onClick. Add trims and checks the number, builds a
 * CallDetails entry and passes it with the position to ManageListViewModel.updateItem.
 */
package com.pridanex.scout.callscreening.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.viewmodel.ManageListViewModel;

/**
 * Adds a typed number to the list given by the "position" argument (0 white, 1 black) with the
 * directions checked; the list screen shows it through its LiveData.
 */
public class AddContactDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText numberInput;
    private CheckBox callIn;
    private CheckBox callOut;
    private CheckBox messageIn;
    private CheckBox messageOut;
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_contact_dialog, container, false);
        // A missing position key falls back to 0, the white list. The dialog still needs an
        // arguments bundle, because getArguments is dereferenced directly.
        position = getArguments().getInt("position", 0);
        numberInput = v.findViewById(R.id.edit_number);
        callIn = v.findViewById(R.id.check_call_in);
        callOut = v.findViewById(R.id.check_call_out);
        messageIn = v.findViewById(R.id.check_message_in);
        messageOut = v.findViewById(R.id.check_message_out);
        v.findViewById(R.id.button_cancel).setOnClickListener(this);
        v.findViewById(R.id.button_add).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_add) {
            String number = numberInput.getText().toString().trim();
            // An empty or all-space number shows a toast and returns before dismiss, so the dialog
            // stays open for correction.
            if (TextUtils.isEmpty(number)) {
                CallScreeningUtils.showToast(getActivity(), getString(R.string.number_empty));
                return;
            }
            // "W" or "B" marks the call and message parts this list applies to, "NA" a part left off.
            String code = position == 0 ? "W" : "B";
            // Example: if only message-in is checked, calls is false and messages is true. The
            // entry is stored with NA for calls and W or B for messages, while the four booleans
            // keep the exact directions.
            boolean calls = callIn.isChecked() || callOut.isChecked();
            boolean messages = messageIn.isChecked() || messageOut.isChecked();
            CallDetails entry = new CallDetails(number, calls ? code : "NA", messages ? code : "NA",
                    callIn.isChecked(), callOut.isChecked(), messageIn.isChecked(), messageOut.isChecked());
            // of(this) scopes the view model to this dialog fragment rather than to the list
            // screen.
            ViewModelProviders.of(this).get(ManageListViewModel.class).updateItem(entry, position);
        }
        // Reached for Cancel and for a successful Add, so both close the dialog.
        dismiss();
    }
}
