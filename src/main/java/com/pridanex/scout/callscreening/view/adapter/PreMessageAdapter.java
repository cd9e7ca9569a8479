/*
 * Lists message templates for SendSMSActivity and handles their selection and editing. A tap opens
 * an EditMessageFragment, or toggles the highlighted row while an action mode is active. On touch
 * screens a long click highlights the row and starts an action mode run by PresetActionCallback,
 * which reads and clears the shared selectedItem, pendingItem and actionMode fields. Without a
 * touch screen, focus changes keep pendingItem on the focused row. Rows are replaced through
 * setItems with a DiffUtil diff, and refresh redraws all of them after a selection change.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.view.ActionMode;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.MessageTemplate;
import com.pridanex.scout.callscreening.view.EditMessageFragment;
import com.pridanex.scout.callscreening.view.SendSMSActivity;
import com.pridanex.scout.callscreening.viewmodel.PreMessageListViewModel;

import java.util.ArrayList;
import java.util.List;

public class PreMessageAdapter extends RecyclerView.Adapter<PreMessageAdapter.PreMessageViewHolder> implements View.OnClickListener, View.OnLongClickListener {
  /**
   * Assigned in onCreateViewHolder from the activity-scoped provider, so it is null until the
   * first row view is created.
   */
  PreMessageListViewModel viewModel;
  /**
   * Row highlighted as selected; rows are matched by getId, not by identity.
   */
  MessageTemplate selectedItem;
  /**
   * Copy of the last clicked, long-clicked or focused row; action mode and removePendingItem act on
   * this item.
   */
  MessageTemplate pendingItem;
  /**
   * Non-null only while the action mode runs; PresetActionCallback sets it back to null when the
   * mode ends.
   */
  ActionMode actionMode;
  private List<MessageTemplate> items = new ArrayList<>();
  private Context context;
  private boolean touchScreen = false;
  /**
   * Adapter position from the latest click, long click or focus event, or NO_POSITION.
   */
  private int pos;
  private ActionMode.Callback actionCallback = new PresetActionCallback(this);

  public PreMessageAdapter(Context context) {
    this.context = context;
  }

  @Override
  public void onBindViewHolder(PreMessageViewHolder holder, int position) {
    MessageTemplate item = items.get(position);
    holder.textView.setText(item.getText());

    // Rows with equal ids are all highlighted, since only the id is compared.
    if (selectedItem != null && selectedItem.getId() == items.get(position).getId())
      holder.textView.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_bg));
    else
      holder.textView.setBackground(ContextCompat.getDrawable(context, R.drawable.focus_background));

    // On devices without a touch screen, focus takes the place of tapping as the way to pick a
    // row, so pendingItem follows the focused row.
    if (!touchScreen) {
      holder.textView.setTag(holder);
      holder.textView.setOnFocusChangeListener((v, hasFocus) -> {
        if (items.size() == 0) return;
        if (hasFocus) {
          PreMessageViewHolder focusedHolder = (PreMessageViewHolder) v.getTag();
          pos = focusedHolder.getAdapterPosition();
          // A focus change during relayout has no position and leaves pendingItem as it was.
          if (pos == RecyclerView.NO_POSITION) return;
          pendingItem = new MessageTemplate(items.get(pos).getText(), items.get(pos).getId());
        }
      });
    }
  }

  public void setItems(List<MessageTemplate> newItems) {
    if (items != null) {
      // Computed before clearing because the callback shares this list as its old list.
      final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(items, newItems));
      items.clear();
      items.addAll(newItems);
      diffResult.dispatchUpdatesTo(PreMessageAdapter.this);
    } else {
      items = newItems;
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public PreMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.premessage_list, parent, false);
    touchScreen = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    // The context must be a SendSMSActivity. ViewModelProviders returns the same view model for
    // that activity each time, so every row shares one viewModel.
    viewModel = ViewModelProviders.of((SendSMSActivity) context).get(PreMessageListViewModel.class);
    PreMessageViewHolder holder = new PreMessageViewHolder(itemView);

    // set click listeners on the row and its text
    holder.itemView.setOnClickListener(this);
    holder.itemView.setTag(holder);
    holder.itemView.setOnLongClickListener(this);
    holder.itemView.setTag(holder);
    holder.textView.setOnClickListener(this);
    holder.textView.setTag(holder);
    holder.textView.setOnLongClickListener(this);
    holder.textView.setTag(holder);

    return holder;
  }

  /**
   * Passes the copy made at the last click, long click or focus to the view model, then forgets
   * it. The view model must already exist.
   */
  public void removePendingItem() {
    viewModel.removePreMessage(pendingItem);
    pendingItem = null;
  }

  public MessageTemplate getPendingItem() {
    return pendingItem;
  }

  /*
      Redraw all rows, e.g. after the selection has changed
   */
  public void refresh() {
    notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    PreMessageViewHolder holder = (PreMessageViewHolder) v.getTag();
    pos = holder.getAdapterPosition();
    // A tap while the list is being redrawn has no position and is ignored.
    if (pos == RecyclerView.NO_POSITION) return;
    pendingItem = new MessageTemplate(items.get(pos).getText(), items.get(pos).getId());

    // While in action mode a click toggles the selection
    if (actionMode != null) {
      // Clicking the highlighted row again ends the action mode and shows the toolbar. Clicking
      // another row moves the highlight to the copy just made.
      if (selectedItem != null && pendingItem.getId() == selectedItem.getId()) {
        actionMode.finish();
        SendSMSActivity.toolbar.setVisibility(View.VISIBLE);
        selectedItem = null;
      } else selectedItem = pendingItem;
      refresh();
      return;
    }

    // Outside action mode the tap edits the template. A dialog already tagged dialog is removed
    // first, so only one editor is shown.
    FragmentTransaction ft = ((SendSMSActivity) context).getSupportFragmentManager().beginTransaction();
    Fragment prev = ((SendSMSActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      ft.remove(prev);
    }

    ft.addToBackStack(null);

    EditMessageFragment dialogFragment = new EditMessageFragment(pendingItem);
    dialogFragment.show(ft, "dialog");
  }

  @Override
  public boolean onLongClick(View v) {
    // Returning true consumes the long click, so on non-touch devices nothing else handles it.
    if (!touchScreen)
      return true;

    PreMessageViewHolder holder = (PreMessageViewHolder) v.getTag();
    pos = holder.getAdapterPosition();
    if (pos == RecyclerView.NO_POSITION) return true;

    // A long click on the highlighted row clears it. Finishing the mode also runs
    // onDestroyActionMode, which clears actionMode and refreshes again.
    if (selectedItem != null && (items.get(pos).getId() == selectedItem.getId())) {
      selectedItem = null;
      pendingItem = null;

      // If actionMode exist then just finish it
      if (touchScreen && actionMode != null) {
        actionMode.finish();
      }
      refresh();
      return true;
    }

    pendingItem = new MessageTemplate(items.get(pos).getText(), items.get(pos).getId());
    ((SendSMSActivity) context).openContextMenu(v);
    // Unlike a click, this points the highlight at the list's own item rather than the copy; rows
    // are matched by id either way.
    selectedItem = items.get(pos);

    // Initiate new actionMode on selection of item
    if (actionMode == null && touchScreen) {
      // A long click on another row while the mode runs reuses that mode and only moves the
      // highlight.
      actionMode = ((SendSMSActivity) context).startSupportActionMode(actionCallback);
    }

    refresh();
    return true;
  }

  /**
   * Diffs by equals for identity and compares texts ignoring case for content.
   */
  class DiffCallback extends DiffUtil.Callback {
    private final List<MessageTemplate> oldItems;
    private final List<MessageTemplate> newItems;

    DiffCallback(List<MessageTemplate> oldItems, List<MessageTemplate> newItems) {
      this.oldItems = oldItems;
      this.newItems = newItems;
    }

    @Override
    public int getNewListSize() {
      return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }

    @Override
    public int getOldListSize() {
      return oldItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      // Contents are compared by text only, ignoring case, so a change in id alone does not
      // rebind the row.
      return oldItems.get(oldItemPosition).getText().equalsIgnoreCase(newItems.get(newItemPosition).getText());

    }
  }

  public final class PreMessageViewHolder extends RecyclerView.ViewHolder {
    private final TextView textView;
    private final RelativeLayout headerLayout;

    PreMessageViewHolder(View itemView) {
      super(itemView);
      textView = itemView.findViewById(R.id.text_view_template);
      headerLayout = itemView.findViewById(R.id.rl_header);
    }
  }
}
