package com.pridanex.scout.callscreening.view.adapter;

import android.support.v7.view.ActionMode;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

/**
 * Action-mode callback for the preset message list; it reads and clears the adapter's selection
 * fields directly, so it must share the adapter's package.
 */
class PresetActionCallback implements ActionMode.Callback {
  final PreMessageAdapter adapter;

  PresetActionCallback(PreMessageAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // The host toolbar is hidden while action mode shows, so it is restored here whichever way the
    // mode ends.
    SendSMSActivity.toolbar.setVisibility(View.VISIBLE);
    // Clearing actionMode lets the next long click on a touch screen start a new mode.
    adapter.actionMode = null;
    adapter.selectedItem = null;
    adapter.refresh();
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mode.getMenuInflater().inflate(R.menu.action_mode_preset_message_menu, menu);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Returning false tells the framework the menu was not changed, so it is not refreshed.
    return false;
  }

  // Invoke Delete action on view selection
  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_delete:
        // The item from the last click, long click or focus change is passed to removePreMessage;
        // finishing the mode then runs onDestroyActionMode, which clears the selection.
        adapter.viewModel.removePreMessage(adapter.pendingItem);
        adapter.actionMode.finish();
        break;

      default:
        // Returning false leaves other menu items to the default handling.
        return false;
    }
    return true;
  }
}
