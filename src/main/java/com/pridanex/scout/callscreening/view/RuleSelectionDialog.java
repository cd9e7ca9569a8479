/*
 * Dialog for choosing one of up to three screening rules for a call, message or voice mail rule
 * kind, where slot 0 uses the incoming getters and setters of MessageRepository and any other slot
 * the outgoing ones. onCreateView labels the radio buttons from a string array for the kind,
 * checks the button whose number 1 to 3 matches the stored rule, and wires each button to save its
 * number. A button press then shows its label in a toast, puts restoreTitle back on the activity
 * and dismisses, and the Back key does the same without saving. The fragment keeps its instance
 * across configuration changes, so its constructor fields stay set.
 */
package com.pridanex.scout.callscreening.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

/**
 * Takes its settings through the constructor rather than arguments, so it depends on the retained
 * instance set in onCreate to keep them.
 */
@SuppressLint("ValidFragment")
public class RuleSelectionDialog extends DialogFragment {

	/**
	 * Used only for the toast after a choice.
	 */
	private final Context context;
	private final CallScreeningConstants.RuleKind ruleKind;
	/**
	 * 0 selects the incoming rule and any other value the outgoing one; the voice mail kind
	 * ignores it.
	 */
	private final int ruleSlot;
	private final String title;
	/**
	 * Set back as the activity title whenever the dialog closes through a button or Back.
	 */
	private final String restoreTitle;


	@SuppressLint("ValidFragment") public RuleSelectionDialog(Context context, String actionBarTitle,int ruleSlot, CallScreeningConstants.RuleKind ruleKind,String restoreTitle)
	{
		this.context = context;
		this.title = actionBarTitle;
		this.ruleKind = ruleKind;
		this.ruleSlot =ruleSlot;
		this.restoreTitle = restoreTitle;


	}

	@Override public void onDestroyView() {
		Dialog dialog = getDialog();
		// Clear the dismiss message before the view is destroyed
		if ((dialog != null) && getRetainInstance())
			dialog.setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_with_title, container, false);
		TextView titleView = view.findViewById(R.id.title);
		titleView.setText(R.string.select_rule);
		getActivity().setTitle(title);
		// Outside touches and Back do not cancel the dialog; Back is handled by the key listener
		// set at the end.
		setCancelable(false);
		MessageRepository repository = ((CallScreeningApp)getActivity().getApplicationContext()).getMessageRepository();
		RadioButton rule1  = view.findViewById(R.id.rb_rule1);
		RadioButton rule2  = view.findViewById(R.id.rb_rule2);
		RadioButton rule3  = view.findViewById(R.id.rb_rule3);
		// A stored value of 1, 2 or 3 checks the matching button; any other value leaves none
		// checked, and each inner break just leaves the switch early.
		switch (ruleKind){
			case CALL_RULE:
			// The array must hold at least three entries, since items[2] is read.
			String[] items = getActivity().getResources().getStringArray(R.array.incoming_calls_rules);
				rule1.setText(items[0]);
				rule2.setText(items[1]);
				rule3.setText(items[2]);
				if(ruleSlot ==0)
				{
					if(repository.getCallScreeningRule() ==1)
					{
						rule1.setChecked(true);
						break;
					}
					else if(repository.getCallScreeningRule() ==2)
					{
						rule2.setChecked(true);
						break;
					}
					else if(repository.getCallScreeningRule() ==3)
					{
						rule3.setChecked(true);
						break;
					}
				}
				else
				{
					if(repository.getOutgoingCallScreeningRule() ==1)
					{
						rule1.setChecked(true);
						break;
					}
					else if(repository.getOutgoingCallScreeningRule() ==2)
					{
						rule2.setChecked(true);
						break;
					}
					else if(repository.getOutgoingCallScreeningRule() ==3)
					{
						rule3.setChecked(true);
						break;
					}

				}
				break;

			case MESSAGE_RULE:
				String[] messageRules = getActivity().getResources().getStringArray(R.array.incoming_messages_rules);
				rule1.setText(messageRules[0]);
				rule2.setText(messageRules[1]);
				rule3.setText(messageRules[2]);
				if(ruleSlot ==0)
				{
					if(repository.getMessageScreeningRule() ==1)
					{
						rule1.setChecked(true);
						break;
					}
					else if(repository.getMessageScreeningRule() ==2)
					{
						rule2.setChecked(true);
						break;
					}
					else if(repository.getMessageScreeningRule() ==3)
					{
						rule3.setChecked(true);
						break;
					}
				}
				else
				{
					if(repository.getOutgoingMessageScreeningRule() ==1)
					{
						rule1.setChecked(true);
						break;
					}
					else if(repository.getOutgoingMessageScreeningRule() ==2)
					{
						rule2.setChecked(true);
						break;
					}
					else if(repository.getOutgoingMessageScreeningRule() ==3)
					{
						rule3.setChecked(true);
						break;
					}

				}
				break;

			// Voice mail has two choices, so the third button is hidden and only values 1 and 2
			// are checked.
			case VOICE_MAIL_RULE:
				String[] voiceMailRules = getActivity().getResources().getStringArray(R.array.voice_mail_screening_rules);
				rule1.setText(voiceMailRules[0]);
				rule2.setText(voiceMailRules[1]);
				rule3.setVisibility(View.GONE);
				if(repository.getVoiceMailScreeningRule() ==1)
				{
					rule1.setChecked(true);
					break;
				}
				else if(repository.getVoiceMailScreeningRule()==2)
				{
					rule2.setChecked(true);
				}
				break;


			default:
				break;
		}



		// Each button saves its own number, 1 to 3, through the setter chosen by ruleKind and
		// ruleSlot.
		rule1.setOnClickListener( clickedView -> {
			rule1.setChecked(true);
			switch (ruleKind)
			{
				case CALL_RULE:
					if(ruleSlot ==0)
					{
						repository.setCallScreeningRule(1);

					}
					else
					{
						repository.setOutgoingCallRule(1);
					}
					break;
				case MESSAGE_RULE:
					if(ruleSlot ==0)
					{
						repository.setMessageScreeningRule(1);

					}
					else
					{
						repository.setOutgoingMessageRule(1);
					}
					break;
				case VOICE_MAIL_RULE:
					repository.setVoiceMailScreeningRule(1);
					break;
				default:
					break;
			}
			CallScreeningUtils.showToast(context,rule1.getText().toString());
			getActivity().setTitle(restoreTitle);
			dismiss();


		});
		rule2.setOnClickListener( clickedView -> {
			rule2.setChecked(true);
			switch (ruleKind)
			{
				case CALL_RULE:
					if(ruleSlot ==0)
					{
						repository.setCallScreeningRule(2);

					}
					else
					{
						repository.setOutgoingCallRule(2);
					}
					break;
				case MESSAGE_RULE:
					if(ruleSlot ==0)
					{
						repository.setMessageScreeningRule(2);

					}
					else
					{
						repository.setOutgoingMessageRule(2);
					}
					break;
				case VOICE_MAIL_RULE:
					repository.setVoiceMailScreeningRule(2);
					break;
				default:
					break;
			}
			CallScreeningUtils.showToast(context,rule2.getText().toString());
			getActivity().setTitle(restoreTitle);
			dismiss();

		});

		rule3.setOnClickListener( clickedView -> {
			rule3.setChecked(true);
			// There is no voice mail case here because the third button is hidden for that kind.
			switch (ruleKind)
			{
				case CALL_RULE:
					if(ruleSlot ==0)
					{
						repository.setCallScreeningRule(3);

					}
					else
					{
						repository.setOutgoingCallRule(3);
					}
					break;
				case MESSAGE_RULE:
					if(ruleSlot ==0)
					{
						repository.setMessageScreeningRule(3);

					}
					else
					{
						repository.setOutgoingMessageRule(3);
					}
					break;

				default:
					break;
			}
			CallScreeningUtils.showToast(context,rule3.getText().toString());

			getActivity().setTitle(restoreTitle);
			dismiss();

		});


		// Back restores the title, dismisses and returns true so the key is consumed; all other
		// keys return false.
		getDialog().setOnKeyListener( (dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				getActivity().setTitle(restoreTitle);
				dismiss();
				return true;
			}
			return false;
		});

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, which is how the constructor fields
		// survive.
		setRetainInstance(true);
	}
}
