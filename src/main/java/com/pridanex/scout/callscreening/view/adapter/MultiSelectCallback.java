/*
 * Runs the multi-select action mode over fields of the owning ConversationMessageAdapter. Creating
 * the mode shows the delete and forward items and builds a ConversationToolbar whose command 1
 * selects or clears everything. Copy and forward act on the first selected conversation, and
 * delete or forward first check that this app is the default SMS app. Finishing the mode resets
 * the owner's selection fields and refreshes the list.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.content.Intent;
import android.provider.Telephony;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.ComposeMessageActivity;
import com.pridanex.scout.callscreening.view.ConversationToolbar;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

/**
 * Action mode callback for multi-select in ConversationMessageAdapter. It keeps the owner's selection
 * state, menu and selection bar in step with the mode's life cycle.
 */
class MultiSelectCallback implements ActionMode.Callback {
    final ConversationMessageAdapter owner;
    /**
     * Inflated only once per callback and reused as the custom view each time the mode is created.
     */
    private View actionView;

    MultiSelectCallback(ConversationMessageAdapter owner) {
        this.owner = owner;
    }

    /**
     * onCreateActionMode assigns actionView first, so this inflation happens only if prepare runs
     * without an earlier create.
     */
    private void setupCustomView(ActionMode mode) {
        if (actionView == null) {
            mode.setCustomView(LayoutInflater.from(owner.context).inflate(R.layout.conversation_list_multi_select_actionbar, null));
        }
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        SendSMSActivity.toolbar.setVisibility(View.VISIBLE);
        // The selection state is reset before refresh so that the redraw sees nothing selected.
        owner.actionMode = null;
        owner.selectionMode = false;
        owner.selectedConversations.clear();
        owner.selectedIds.clear();
        owner.refresh();
        // Reports the end of the mode to the listener with a null view, position 0 and empty text.
        if (owner.listener != null)
            owner.listener.onItemClickWithText(null, 0, "");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mode_selection_menu, menu);
        owner.menu = menu;
        // Only delete and forward are forced visible here. Copy keeps whatever visibility the menu
        // resource gives it.
        menu.findItem(R.id.action_delete).setVisible(true);
        menu.findItem(R.id.action_cut).setVisible(false);
        menu.findItem(R.id.action_paste).setVisible(false);
        menu.findItem(R.id.action_forward).setVisible(true);
        if (actionView == null) {
            actionView = LayoutInflater.from(owner.context).inflate(R.layout.action_mode, null);
        }
        mode.setCustomView(actionView);
        // The bar is built over views inside actionView. Any command other than 1 is consumed
        // without effect.
        owner.selectionBar = new ConversationToolbar(
                owner.context,
                actionView.findViewById(R.id.selection_menu),
                command -> {
                    // command 1 toggles between selecting and clearing all items
                    if (command == 1) {
                        if (owner.allSelected) {
                            owner.clearSelection();
                            owner.allSelected = false;
                        } else {
                            owner.selectAll();
                            owner.allSelected = true;
                        }
                        // Keeps the bar's select-all state matched to the owner's flag after each
                        // toggle.
                        owner.selectionBar.setAllSelected(owner.allSelected);
                        return true;
                    }
                    return true;
                },
                actionView.findViewById(R.id.expand)
        );
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Ids not listed here return false, so the mode treats them as not handled.
        switch (menuItem.getItemId()) {
            case R.id.action_copy:
                // Needs at least one selected conversation, because get(0) on an empty list
                // throws.
                owner.pendingText = owner.selectedConversations.get(0).getBody();
                owner.copyToClipboard(owner.pendingText);
                return true;
            case R.id.action_delete:
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(owner.context);
                // getDefaultSmsPackage can return null, and equalsIgnoreCase(null) is false, so in
                // that case the toast is shown.
                if (owner.context.getPackageName().equalsIgnoreCase(defaultSmsPackage)) {
                    owner.showDeleteDialog();
                } else {
                    CallScreeningUtils.showToast(owner.context, owner.context.getString(R.string.not_default_sms));
                }
                return true;
            case R.id.action_forward:
                String smsAppPackage = Telephony.Sms.getDefaultSmsPackage(owner.context);
                if (owner.context.getPackageName().equalsIgnoreCase(smsAppPackage)) {
                    Intent intent = new Intent(owner.context, ComposeMessageActivity.class);
                    // The body is read before the pending fields are reset, so the intent carries
                    // the selected text.
                    owner.pendingText = owner.selectedConversations.get(0).getBody();
                    intent.putExtra("message_body", owner.pendingText);
                    owner.context.startActivity(intent);
                    // Finishing the mode runs onDestroyActionMode, which clears the selection
                    // before the pending fields are reset below.
                    owner.actionMode.finish();
                    owner.actionPending = false;
                    owner.pendingText = "";
                    owner.pendingId = "";
                    owner.refresh();
                } else {
                    CallScreeningUtils.showToast(owner.context, owner.context.getString(R.string.not_default_sms_string));
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        setupCustomView(mode);
        return true;
    }
}
