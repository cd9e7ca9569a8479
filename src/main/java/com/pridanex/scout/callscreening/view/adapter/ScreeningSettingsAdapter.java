/*
 * Binds setting rows to switches and turns each user change into a MessageRepository write, a
 * toast and an update of the stored SettingItem. Positions 0 and 1 only save flags. Positions 2
 * and 3 also manage the default SMS role. Switching one on while another app holds the role
 * enables SendSMSActivity and ComposeMessageActivity and asks the system to make this app the
 * default. Switching one off while the other message flag is also off saves the flag, asks to hand
 * the role back to the package recorded earlier, then disables those components. setItems supplies
 * the rows.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.SettingItem;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.CallScreeningActivity;
import com.pridanex.scout.callscreening.view.ComposeMessageActivity;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScreeningSettingsAdapter extends RecyclerView.Adapter<ScreeningSettingsAdapter.ItemHolder> {

    private static final String TAG = "I";
    /**
     * Starts empty, so getItemCount is 0 until setItems supplies rows.
     */
    private List<SettingItem> items = new ArrayList<>();
    private ListItemClickListener listener;
    private Context context;

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final SwitchCompat switchView;

        ItemHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_list);
            switchView = view.findViewById(R.id.setting_sw);

            // The press/focus gate inside ignores changes made by setChecked in onBindViewHolder
            // unless that switch is pressed or focused at that moment, so binding does not write
            // flags back.
            switchView.setOnCheckedChangeListener((compoundButton, isChecked) -> {

                // The context must be the CallScreeningActivity that receives the default-SMS
                // result.
                MessageRepository messageRepository = ((CallScreeningApp) (context.getApplicationContext())).getMessageRepository();
                // Touch devices react to presses, other devices to key-driven focus
                if ((CallScreeningUtils.isTouchDevice(context) && compoundButton.isPressed()) || (!CallScreeningUtils.isTouchDevice(context) && compoundButton.isFocused())) {
                    if (getAdapterPosition() == 0) {
                        messageRepository.setScreeningIncomingCalls(isChecked);
                    } else if (getAdapterPosition() == 1) {
                        messageRepository.setScreeningOutgoingCalls(isChecked);
                    } else if (getAdapterPosition() == 2) {
                        // Turning on while the device can send SMS and another package is the
                        // default enables the components, requests the role with code 1 and
                        // returns; no flag is saved, no toast is shown and the item keeps its old
                        // enabled value here.
                        if (isChecked && CallScreeningUtils.isSmsCapable(context)
                                && !context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                            setSmsComponentsEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                            requestDefaultSms(1);
                            return;
                        } else if (!isChecked && !messageRepository.isScreeningOutgoingMessages()
                                && CallScreeningUtils.isSmsCapable(context)
                                && context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                            // Reached only when turning off while outgoing-message screening is
                            // already off and this app holds the role; the flag is saved first,
                            // the role request and component disabling follow, and the toast and
                            // item update are skipped.
                            messageRepository.setScreeningIncomingMessages(isChecked);
                            restoreDefaultSms(1);
                            setSmsComponentsEnabled(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                            return;
                        } else {
                            // Every other case, such as turning off while outgoing-message
                            // screening is still on, turning on while already the default, or a
                            // device that cannot send SMS, only saves the flag.
                            messageRepository.setScreeningIncomingMessages(isChecked);
                        }
                    } else if (getAdapterPosition() == 3) {
                        // Same as row 2, but with request code 2 and the incoming-message flag as
                        // the other condition.
                        if (isChecked && CallScreeningUtils.isSmsCapable(context)
                                && !context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                            setSmsComponentsEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                            requestDefaultSms(2);
                            return;
                        } else if (!isChecked && !messageRepository.isScreeningIncomingMessages()
                                && CallScreeningUtils.isSmsCapable(context)
                                && context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                            // As in row 2, the flag is saved before the role is given back.
                            messageRepository.setScreeningOutgoingMessages(isChecked);
                            restoreDefaultSms(2);
                            setSmsComponentsEnabled(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                            return;
                        } else {
                            messageRepository.setScreeningOutgoingMessages(isChecked);

                        }
                    }
                    // Toast texts are looked up by adapter position in the enabled or disabled
                    // array, so the array order must match the row order.
                    String text = isChecked ?
                            context.getResources().getStringArray(R.array.toast_enabled_text_array)[getAdapterPosition()] :
                            context.getResources().getStringArray(R.array.toast_disabled_text_array)[getAdapterPosition()];
                    CallScreeningUtils.showToast(context, text);
                    // Keeps the bound item in step with the switch, so a later rebind shows the
                    // new state.
                    items.get(getAdapterPosition()).setEnabled(isChecked);
                }

            });
            titleView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * The context is later cast to CallScreeningActivity to start the role requests, and its
     * application is cast to CallScreeningApp.
     */
    public ScreeningSettingsAdapter(Context context) {
        super();
        this.context = context;

    }


    /**
     * Callers pass 1 from the incoming-message row and 2 from the outgoing-message row.
     */
    private void requestDefaultSms(int requestCode) {
        Log.d(TAG, "DefaultSmsPackage: " + Telephony.Sms.getDefaultSmsPackage(context));
        Log.d(TAG, "CurrentSmsPackage: " + context.getPackageName());
        MessageRepository messageRepository = ((CallScreeningApp) (context.getApplicationContext())).getMessageRepository();
        // getDefaultSmsPackage can return null on devices without SMS; that counts as another app.
        if (!context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            // Records the current default package before asking for the role, so that
            // restoreDefaultSms can hand the role back to it.
            messageRepository.setDefaultMessagingApp(Telephony.Sms.getDefaultSmsPackage(context));
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
            ((CallScreeningActivity) context).startActivityForResult(intent, requestCode);
        }
    }


    private void restoreDefaultSms(int requestCode) {
        Log.d(TAG, "DefaultSmsPackage: " + Telephony.Sms.getDefaultSmsPackage(context));
        Log.d(TAG, "CurrentSmsPackage: " + context.getPackageName());
        MessageRepository messageRepository = ((CallScreeningApp) (context.getApplicationContext())).getMessageRepository();
        // Acts only while this app is the default; otherwise nothing is requested.
        if (context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            // Reads the package saved by requestDefaultSms.
            String defaultMessagingApp = messageRepository.getDefaultMessagingApp();
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultMessagingApp);
            ((CallScreeningActivity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Enables or disables SendSMSActivity and ComposeMessageActivity together; DONT_KILL_APP keeps
     * the running process alive after the change.
     */
    private void setSmsComponentsEnabled(int newState) {
        PackageManager pm = context.getPackageManager();
        ComponentName sendSmsActivity = new ComponentName(context, SendSMSActivity.class);
        ComponentName composeMessageActivity = new ComponentName(context, ComposeMessageActivity.class);
        pm.setComponentEnabledSetting(sendSmsActivity, newState, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(composeMessageActivity, newState, PackageManager.DONT_KILL_APP);

    }


    public void setOnItemClickListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        SettingItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // The item's icon is drawn at the start edge of the title.
        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
        // The switch follows getEnabled, which the listener updates after each accepted change.
        holder.switchView.setChecked(item.getEnabled());
        holder.titleView.setFocusable(true);
    }

    public void setItems(List<SettingItem> newItems) {
        if (items != null) {
            // The diff must be computed before clear, because the callback holds the same list
            // object that clear empties.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(items, newItems));
            items.clear();
            // The elements of newItems are copied in; the caller's list is not kept.
            items.addAll(newItems);
            result.dispatchUpdatesTo(this);
        } else {
            items = newItems;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_data, viewGroup, false);
        return new ItemHolder(view);
    }


    class DiffCallback extends DiffUtil.Callback {

        private final List<SettingItem> oldItems;
        private final List<SettingItem> newItems;

        DiffCallback(List<SettingItem> oldItems, List<SettingItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity is keyed on the enabled flag, so rows with equal flags count as the same
            // item and a flag change counts as a remove plus an insert.
            return oldItems.get(oldItemPosition).getEnabled().equals(newItems.get(newItemPosition).getEnabled());
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // A changed title makes the row rebind.
            Object oldObject = oldItems.get(oldItemPosition).getTitle();
            Object newObject = newItems.get(newItemPosition).getTitle();
            return Objects.equals(oldObject, newObject);
        }
    }

}
