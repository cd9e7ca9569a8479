/*
 * Runs the contextual action bar for selecting many conversations in a ConversationAdapter,
 * reading and resetting that adapter's fields directly. Creating the mode inflates the menu and a
 * custom title view, then builds a ConversationToolbar whose entry 1 toggles select-all. The
 * delete item is passed to the adapter's confirmDelete. Ending the mode shows the activity toolbar
 * again, empties both selection lists and refreshes the list.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.support.v7.view.ActionMode;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.view.ConversationToolbar;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

class ConversationListActionModeCallback implements ActionMode.Callback {

    final ConversationAdapter host;

    private View actionModeView;

    ConversationListActionModeCallback(ConversationAdapter adapter) {
        host = adapter;
    }

    private void setupActionBar(ActionMode actionMode) {
        // onCreateActionMode always assigns actionModeView, so once it has run this branch is
        // skipped and the view it set stays in place.
        if (actionModeView == null) {
            actionMode.setCustomView(LayoutInflater.from(host.context).inflate(
                    R.layout.conversation_list_multi_select_actionbar, null));
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        SendSMSActivity.toolbar.setVisibility(View.VISIBLE);
        // The action mode reference, the selection flag and both parallel selection lists are
        // reset together, so the adapter has no selection left after the bar closes.
        host.actionMode = null;
        host.inSelectionMode = false;
        host.selectedConversations.clear();
        host.selectedThreadIds.clear();
        host.refresh();
        if (host.listener != null) {
            // The listener is called only after refresh, with null, 0 and an empty string, and
            // only when one is set.
            host.listener.onItemClickWithText(null, 0, "");
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.conversation_multi_select_menu, menu);
        if (actionModeView == null) {
            actionModeView = LayoutInflater.from(host.context).inflate(
                    R.layout.action_mode, null);
        }
        actionMode.setCustomView(actionModeView);
        host.toolbar = new ConversationToolbar(host.context,
                actionModeView.findViewById(R.id.selection_menu),
                selectedMenuId -> {
                    // Only entry 1 acts, switching between cancelSelection and selectAll and
                    // passing the new flag to the toolbar; every other id is still reported as
                    // handled.
                    if (selectedMenuId == 1) {
                        if (host.allSelected) {
                            host.cancelSelection();
                            host.allSelected = false;
                        } else {
                            host.selectAll();
                            host.allSelected = true;
                        }
                        host.toolbar.setAllSelected(host.allSelected);
                    }
                    return true;
                },
                actionModeView.findViewById(R.id.expand));

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        // Only the delete item is consumed; any other item returns false, so the framework goes on
        // to handle it.
        switch (item.getItemId()) {
            case R.id.delete:
                host.confirmDelete();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning true makes the framework refresh the mode after the custom view check.
        setupActionBar(actionMode);
        return true;
    }

}
