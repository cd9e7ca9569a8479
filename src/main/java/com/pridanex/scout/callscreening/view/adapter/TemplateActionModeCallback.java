/*
 * Drives the delete action mode that a TemplateListAdapter starts on long press, reading and
 * resetting that adapter's selection and action mode fields. Ending the mode by any route runs
 * onDestroyActionMode, which restores the toolbar, clears the selection and redraws the rows.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.MessageTemplate;
import com.pridanex.scout.callscreening.view.SendSMSActivity;
import com.pridanex.scout.callscreening.view.TemplatePickerDialog;

class TemplateActionModeCallback implements ActionMode.Callback {
    final TemplateListAdapter owner;

    TemplateActionModeCallback(TemplateListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Undoes the toolbar hiding done in onLongClick; clearing actionMode lets the next long
        // press start a new mode.
        SendSMSActivity.toolbar.setVisibility(View.VISIBLE);
        owner.actionMode = null;
        owner.selectedTemplates.clear();
        owner.refresh();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mode_menu, menu);
        menu.findItem(R.id.pre_message_template).setVisible(false);
        menu.findItem(R.id.delete_thread).setVisible(false);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case (R.id.action_delete): {
                for (MessageTemplate selected : owner.selectedTemplates) {
                    TemplatePickerDialog.listener.onTemplateDelete(selected);
                }
                // Must come after the loop, because finishing runs onDestroyActionMode, which
                // empties selectedTemplates.
                mode.finish();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
