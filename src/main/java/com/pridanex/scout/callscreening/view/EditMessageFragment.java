/*
 * Shows a dialog with one text field whose confirm button either adds a new message template or
 * rewrites an existing one under the same id, both through PreMessageListViewModel. The template
 * arrives through the one-argument constructor and is copied into the arguments bundle, so
 * onCreate can rebuild it when the framework recreates the dialog. onCreateView then uses it to
 * choose the title and fill in the text. Cancel, the back key and a successful save each toggle
 * the soft keyboard and then dismiss the dialog.
 */
package com.pridanex.scout.callscreening.view;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.MessageTemplate;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.viewmodel.PreMessageListViewModel;

/**
 * Dialog for creating a template when no MessageTemplate is given, or editing one; on save a new
 * MessageTemplate replaces the field.
 */
public class EditMessageFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Scoped to this fragment and obtained in onCreateView; it receives the add and update calls
     * when the user saves.
     */
    private PreMessageListViewModel viewModel;
    private EditText messageInput;
    /**
     * Null means create mode. It is set by the constructor or by onCreate, and replaced by a fresh
     * object on each save.
     */
    private MessageTemplate template;
    /**
     * Filled in onActivityCreated from the application object.
     */
    private MessageRepository repository;

    public EditMessageFragment() {
    }

    /**
     * A fragment recreated by the framework goes through the no-argument constructor, so the
     * template is also kept in the arguments and read back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public EditMessageFragment(MessageTemplate template) {
        this.template = template;
        Bundle args = new Bundle();
        args.putString("name", template.getText());
        // The keys "name" and "count" hold the text and the id; onCreate reads them back under the
        // same keys.
        args.putInt("count", template.getId());
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is still set when the instance was built through the one-argument constructor,
        // so the bundle is read only after recreation. With no arguments at all, the template
        // stays null and the dialog opens in create mode.
        if (template == null && getArguments() != null) {
            template = new MessageTemplate(getArguments().getString("name"), getArguments().getInt("count"));
        }
    }

    /**
     * toggleSoftInput flips the keyboard between shown and hidden rather than forcing one state,
     * so the result depends on the keyboard's current state.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_message_dailog, container, false);
        TextView titleView = v.findViewById(R.id.title);
        TextView cancelView = v.findViewById(R.id.button_cancel);
        cancelView.setClickable(true);
        cancelView.setFocusable(true);
        cancelView.setOnClickListener(this);
        TextView addView = v.findViewById(R.id.button_add);
        addView.setClickable(true);
        addView.setFocusable(true);
        addView.setOnClickListener(this);
        messageInput = v.findViewById(R.id.edit_message);
        viewModel = ViewModelProviders.of(this).get(PreMessageListViewModel.class);
        // The title and the prefilled text both follow the template. For example, a recreated
        // dialog whose bundle holds "Call me later" opens titled with the edit string and shows
        // that text.
        if (template == null) {
            titleView.setText(R.string.new_template);
        } else {
            titleView.setText(R.string.edit);
            messageInput.setText(template.getText());
        }
        hideKeyboard();
        // Returning true consumes the back key, so the dialog's default back handling does not
        // also run.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showKeyboard();
                dismiss();
                return true;
            } else return false;
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casting to CallScreeningApp requires that the application class is CallScreeningApp.
        repository = ((CallScreeningApp) getActivity().getApplicationContext())
                .getMessageRepository();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                showKeyboard();
                dismiss();
                break;
            case R.id.button_add:
                // Trimming makes text of only spaces count as empty. The text that is saved is the
                // untrimmed input.
                if (!TextUtils.isEmpty(messageInput.getText().toString()
                        .trim())) {
                    if (template == null) {    //new template
                        template = new MessageTemplate(messageInput.getText().toString());
                        viewModel.addPreMessage(template);
                    } else {  //need update
                        // Keeps the existing id, so editing the text does not reset it.
                        template = new MessageTemplate(messageInput.getText().toString(),
                                template.getId());
                        viewModel.updatePreMessage(template);
                    }
                } else {
                    CallScreeningUtils.showToast(getActivity(),
                            getString(R.string.template_empty));
                    // Returning early leaves the dialog open with the text, so the user can
                    // correct it after the toast.
                    return;
                }
                showKeyboard();
                dismiss();
                break;
        }
    }
}
