/*
 * Shows the numbers of one rule list as RecyclerView rows and turns taps on them into scheduled
 * repository changes. On touch screens a row click records selectedPosition and expandedPosition,
 * and onBindViewHolder reads those two fields to open or close the row's expanded panel. That
 * panel's four direction icons and delete button call scheduleEntryUpdate, scheduleEntryMove or
 * scheduleEntryRemoval on the repository. Without a touch screen a row click opens a
 * ManageRuleFragment dialog instead. touchScreen is set in onCreateViewHolder, so it is known
 * before any row is bound, and setNumbers replaces the rows through a DiffUtil diff.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.support.v7.util.DiffUtil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.BlockedNumberContract;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.CallScreeningActivity;
import com.pridanex.scout.callscreening.view.ManageRuleFragment;

import java.util.ArrayList;
import java.util.List;

public class NumberListAdapter extends RecyclerView.Adapter<NumberListAdapter.NumberViewHolder> implements View.OnClickListener {
  // 0: white list, 1: black list
  private final int listMode;
  /**
   * Taken from the application in the constructor; every toggle and delete on a row is scheduled
   * through it.
   */
  private final MessageRepository repository;
  /**
   * Set from the device's touchscreen feature in each onCreateViewHolder call. It picks between
   * inline expansion and the dialog, and it gates all the row listeners in onBindViewHolder.
   */
  private boolean touchScreen = false;
  /**
   * Row last clicked on a touch screen, or NO_POSITION. Together with expandedPosition it drives
   * expansion: a row expands when it is selected and differs from expandedPosition.
   */
  private int selectedPosition = RecyclerView.NO_POSITION;
  /**
   * Previously selected row, copied from selectedPosition in onClick. When the same row is clicked
   * twice both fields match, and binding then collapses the row and resets both fields to
   * NO_POSITION.
   */
  private int expandedPosition = RecyclerView.NO_POSITION;
  /**
   * Owned by the adapter: setNumbers copies new entries into this list rather than keeping the
   * caller's list, and DiffCallback reads it as the old list.
   */
  private List<CallDetails> numbers = new ArrayList<>();
  private Context context;

  public NumberListAdapter(int listMode, Context context) {
    this.listMode = listMode;
    this.context = context;
    // The context must be a CallScreeningActivity whose application is a CallScreeningApp; any
    // other context fails here with a ClassCastException.
    CallScreeningApp app = (CallScreeningApp) ((CallScreeningActivity) this.context).getApplication();
    repository = app.getMessageRepository();
  }

  private boolean isNumberBlocked(CallDetails entry) {
    // The system block list may only be queried by the default SMS or dialer app. The lookup
    // therefore runs only when this app is the default SMS package; otherwise the number is
    // reported as not blocked.
    String defaultApplication = Telephony.Sms.getDefaultSmsPackage(context);
    // Check if this app is the default SMS package
    if (context.getPackageName().equals(defaultApplication)) {
      return BlockedNumberContract.isBlocked(context, entry.getNumber());
    }
    return false;
  }

  @Override
  public void onBindViewHolder(NumberViewHolder holder, int position) {
    CallDetails item = numbers.get(position);

    holder.numberText.setText(item.getNumber());
    holder.numberText.setFocusable(true);

    // Without a touch screen no direction icons, expansion or listeners are set up here. Only the
    // summary icon below is bound, and edits go through the dialog opened in onClick.
    if (touchScreen) {
      // A callListed of "NA" means no call rule, so both call icons are shown gray.
      if (!"NA".equals(item.getCallListed())) {

        // No branch covers an entry with neither call flag set, so a recycled view keeps its
        // earlier icons then.
        if (item.isIncomingCallRestricted() && item.isOutgoingCallRestricted()) {
          holder.callInIcon.setBackground(context.getDrawable(R.drawable.call_in));
          holder.callOutIcon.setBackground(context.getDrawable(R.drawable.call_out));

        } else if (item.isIncomingCallRestricted() && !item.isOutgoingCallRestricted()) {
          holder.callInIcon.setBackground(context.getDrawable(R.drawable.call_in));
          holder.callOutIcon.setBackground(context.getDrawable(R.drawable.call_out_gray));

        } else if (!item.isIncomingCallRestricted() && item.isOutgoingCallRestricted()) {
          holder.callInIcon.setBackground(context.getDrawable(R.drawable.call_in_gray));
          holder.callOutIcon.setBackground(context.getDrawable(R.drawable.call_out));
        }
      } else {
        holder.callInIcon.setBackground(context.getDrawable(R.drawable.call_in_gray));
        holder.callOutIcon.setBackground(context.getDrawable(R.drawable.call_out_gray));
      }

      // messageListed plays the same role for messages that callListed plays for calls.
      if (!"NA".equals(item.getMessageListed())) {

        if (item.isIncomingMessageRestricted() && item.isOutgoingMessageRestricted()) {
          holder.messageInIcon.setBackground(context.getDrawable(R.drawable.message_in));
          holder.messageOutIcon.setBackground(context.getDrawable(R.drawable.message_out));

        } else if (item.isIncomingMessageRestricted() && !item.isOutgoingMessageRestricted()) {
          holder.messageInIcon.setBackground(context.getDrawable(R.drawable.message_in));
          holder.messageOutIcon.setBackground(context.getDrawable(R.drawable.message_out_gray));

        } else if (!item.isIncomingMessageRestricted() && item.isOutgoingMessageRestricted()) {
          holder.messageInIcon.setBackground(context.getDrawable(R.drawable.message_in_gray));
          holder.messageOutIcon.setBackground(context.getDrawable(R.drawable.message_out));
        }

      } else {
        holder.messageInIcon.setBackground(context.getDrawable(R.drawable.message_in_gray));
        holder.messageOutIcon.setBackground(context.getDrawable(R.drawable.message_out_gray));
      }

      // Expansion trace: clicking row 3 with nothing open sets selectedPosition to 3 while
      // expandedPosition stays NO_POSITION, so row 3 expands. Clicking row 3 again copies 3 into
      // expandedPosition, both fields match, and this branch collapses it. Clicking row 5 while
      // row 3 is open makes expandedPosition 3 and selectedPosition 5, so row 3 falls to the else
      // branch and closes while row 5 opens.
      if (position == selectedPosition) {
        if (selectedPosition == expandedPosition) {
          holder.expandLayout.setVisibility(View.GONE);
          holder.icon.setVisibility(View.VISIBLE);
          // Resetting both fields here means the next click on any row starts with nothing
          // selected.
          expandedPosition = RecyclerView.NO_POSITION;
          selectedPosition = RecyclerView.NO_POSITION;
        } else {
          holder.expandLayout.setVisibility(View.VISIBLE);
          holder.icon.setVisibility(View.GONE);
        }
      } else {
        holder.expandLayout.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);
      }

      // Listeners are reattached on every bind so that they capture the item now at this position,
      // not the one the recycled view showed before.
      holder.deleteButton.setOnClickListener(v -> {
        // A number blocked by the system cannot be changed from the black list
        if (listMode == 1) {
          if (isNumberBlocked(item)) {
            CallScreeningUtils.showToast(context, context.getString(R.string.contact_cannot_change));
            return;
          }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.delete_number);
        builder.setMessage(context.getString(R.string.want_to_delete) + " " + item.getNumber());
        builder.setNegativeButton(R.string.cancel_action,
            (dialogInterface, which) -> dialogInterface.dismiss());
        builder.setPositiveButton(R.string.confirm,
            (dialogInterface, which) -> {
              // The confirmed delete is handed to scheduleEntryRemoval with the current list mode.
              repository.scheduleEntryRemoval(item, listMode);
              CallScreeningUtils.showToast(context, context.getString(R.string.number_deleted));
            });
        builder.show();
      });

      // The fourth argument of the repository updates is 0 for incoming, 1 for outgoing
      holder.callInIcon.setOnClickListener(v -> {
        // A number blocked by the system cannot be changed from the black list
        if (listMode == 1) {
          if (isNumberBlocked(item)) {
            CallScreeningUtils.showToast(context, context.getString(R.string.contact_cannot_change));
            return;
          }

        }

        // With no call rule yet, the tap starts one tagged with this list's letter, W for mode 0
        // and B for mode 1, and turns incoming on. Across all branches the last argument is true
        // when incoming was off before the tap and false when it was on.
        if (item.getCallListed().equals("NA")) {
          if (listMode == 0) {
            repository.scheduleEntryUpdate(item, "W", listMode, 0, true);
          } else if (listMode == 1) {
            repository.scheduleEntryUpdate(item, "B", listMode, 0, true);
          }
        } else {
          // Both directions are on, so incoming is switched off while the list letter is kept,
          // because outgoing stays on.
          if (item.isIncomingCallRestricted() && item.isOutgoingCallRestricted()) {
            if (listMode != 0) {
              repository.scheduleEntryUpdate(item, "B", listMode, 0, false);
            } else {
              repository.scheduleEntryUpdate(item, "W", listMode, 0, false);
            }
          } else if (item.isIncomingCallRestricted() && !item.isOutgoingCallRestricted()) {
            // Incoming but not outgoing means only incoming was on, so turning it off leaves no rule.
            repository.scheduleEntryUpdate(item, "NA", listMode, 0, false);

          } else if (!item.isIncomingCallRestricted() && item.isOutgoingCallRestricted()) {
            // Only outgoing is on, so incoming is added and the list letter is kept. An entry that
            // is listed but has neither flag set matches none of these branches, and the tap
            // schedules nothing.
            if (listMode != 0) {
              repository.scheduleEntryUpdate(item, "B", listMode, 0, true);
            } else {
              repository.scheduleEntryUpdate(item, "W", listMode, 0, true);
            }
          }
        }

      });

      holder.callOutIcon.setOnClickListener(v -> {
        // A number blocked by the system cannot be changed from the black list
        if (listMode == 1) {
          if (isNumberBlocked(item)) {
            CallScreeningUtils.showToast(context, context.getString(R.string.contact_cannot_change));
            return;
          }

        }

        // Mirror of the incoming handler with direction 1. NA starts a rule, both-on turns
        // outgoing off, incoming-only turns outgoing on, and outgoing-only drops the rule to NA.
        if (item.getCallListed().equals("NA")) {
          if (listMode == 0) {
            repository.scheduleEntryUpdate(item, "W", listMode, 1, true);
          } else if (listMode == 1) {
            repository.scheduleEntryUpdate(item, "B", listMode, 1, true);
          }
        } else {
          if (item.isIncomingCallRestricted() && item.isOutgoingCallRestricted()) {
            if (listMode != 0) {
              repository.scheduleEntryUpdate(item, "B", listMode, 1, false);
            } else {
              repository.scheduleEntryUpdate(item, "W", listMode, 1, false);
            }
          } else if (item.isIncomingCallRestricted() && !item.isOutgoingCallRestricted()) {
            if (listMode != 0) {
              repository.scheduleEntryUpdate(item, "B", listMode, 1, true);
            } else {
              repository.scheduleEntryUpdate(item, "W", listMode, 1, true);
            }
          } else if (!item.isIncomingCallRestricted() && item.isOutgoingCallRestricted()) {
            // Outgoing but not incoming means only outgoing was on, so turning it off leaves no rule.
            repository.scheduleEntryUpdate(item, "NA", listMode, 1, false);
          }
        }

      });

      holder.messageInIcon.setOnClickListener(v -> {
        // A number blocked by the system cannot be changed from the black list

        if (listMode == 1) {
          if (isNumberBlocked(item)) {
            CallScreeningUtils.showToast(context, context.getString(R.string.contact_cannot_change));
            return;
          }

        }

        // Message toggles follow the same steps as the call toggles, using messageListed and the
        // two message flags with scheduleEntryMove.
        if (item.getMessageListed().equals("NA")) {
          if (listMode == 0) {
            repository.scheduleEntryMove(item, "W", listMode, 0, true);
          } else if (listMode == 1) {
            repository.scheduleEntryMove(item, "B", listMode, 0, true);
          }
        } else {
          if (item.isIncomingMessageRestricted() && item.isOutgoingMessageRestricted()) {
            if (listMode != 0) {
              repository.scheduleEntryMove(item, "B", listMode, 0, false);
            } else {
              repository.scheduleEntryMove(item, "W", listMode, 0, false);
            }
          } else if (item.isIncomingMessageRestricted() && !item.isOutgoingMessageRestricted()) {
            repository.scheduleEntryMove(item, "NA", listMode, 0, false);

          } else if (!item.isIncomingMessageRestricted() && item.isOutgoingMessageRestricted()) {
            if (listMode != 0) {
              repository.scheduleEntryMove(item, "B", listMode, 0, true);
            } else {
              repository.scheduleEntryMove(item, "W", listMode, 0, true);
            }
          }
        }

      });

      holder.messageOutIcon.setOnClickListener(v -> {
        // A number blocked by the system cannot be changed from the black list

        if (listMode == 1) {
          if (isNumberBlocked(item)) {
            CallScreeningUtils.showToast(context, context.getString(R.string.contact_cannot_change));
            return;
          }

        }

        // Same steps as the incoming message handler but with direction 1, so here the NA result
        // comes from the outgoing-only case.
        if (item.getMessageListed().equals("NA")) {
          if (listMode == 0) {
            repository.scheduleEntryMove(item, "W", listMode, 1, true);
          } else if (listMode == 1) {
            repository.scheduleEntryMove(item, "B", listMode, 1, true);
          }
        } else {
          if (item.isIncomingMessageRestricted() && item.isOutgoingMessageRestricted()) {
            if (listMode != 0) {
              repository.scheduleEntryMove(item, "B", listMode, 1, false);
            } else {
              repository.scheduleEntryMove(item, "W", listMode, 1, false);
            }
          } else if (item.isIncomingMessageRestricted() && !item.isOutgoingMessageRestricted()) {
            if (listMode != 0) {
              repository.scheduleEntryMove(item, "B", listMode, 1, true);
            } else {
              repository.scheduleEntryMove(item, "W", listMode, 1, true);
            }
          } else if (!item.isIncomingMessageRestricted() && item.isOutgoingMessageRestricted()) {
            repository.scheduleEntryMove(item, "NA", listMode, 1, false);
          }
        }

      });
    }

    // The summary icon is bound on touch and non-touch devices alike, comparing both listed values
    // with this list's letter. For example, in mode 1 an entry with callListed B and messageListed
    // W shows call_only. A listMode other than 0 or 1 leaves the recycled icon as it was.
    switch (listMode) {
      case 0:
        if (item.getMessageListed().equals("W") && item.getCallListed().equals("W"))
          holder.icon.setBackgroundResource(R.drawable.call_message);
        else if (item.getCallListed().equals("W"))
          holder.icon.setBackgroundResource(R.drawable.call_only);
        else if (item.getMessageListed().equals("W"))
          holder.icon.setBackgroundResource(R.drawable.message_only);
        else {
          holder.icon.setBackgroundResource(R.drawable.placeholder);
        }
        break;
      case 1:
        if (item.getMessageListed().equals("B") && item.getCallListed().equals("B"))
          holder.icon.setBackgroundResource(R.drawable.call_message);
        else if (item.getCallListed().equals("B"))
          holder.icon.setBackgroundResource(R.drawable.call_only);
        else if (item.getMessageListed().equals("B"))
          holder.icon.setBackgroundResource(R.drawable.message_only);
        else {
          holder.icon.setBackgroundResource(R.drawable.placeholder);
        }
        break;
    }
  }

  public void setNumbers(List<CallDetails> newNumbers) {
    if (numbers != null) {
      // The diff is computed before the list is cleared because DiffCallback holds this same list
      // as its old list; clearing first would make the old list look empty.
      final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(numbers, newNumbers));
      numbers.clear();
      numbers.addAll(newNumbers);
      // Dispatching after the contents are replaced lets the RecyclerView rebind from the new
      // entries, with only the changed rows notified.
      diffResult.dispatchUpdatesTo(NumberListAdapter.this);
    } else {
      numbers = newNumbers;
    }
  }

  @Override
  public int getItemCount() {
    return numbers.size();
  }

  @Override
  public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.number_item, parent, false);
    touchScreen = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    NumberViewHolder holder = new NumberViewHolder(itemView);
    // The holder is stored as the tag of both the row and its number text, so onClick can recover
    // the position from either view.
    holder.itemView.setOnClickListener(this);
    holder.itemView.setTag(holder);
    holder.numberText.setOnClickListener(this);
    holder.numberText.setTag(holder);
    return holder;
  }

  @Override
  public void onClick(View v) {
    NumberViewHolder holder = (NumberViewHolder) v.getTag();
    // getAdapterPosition is NO_POSITION (-1) while a change is still pending layout, so such a
    // click is ignored.
    if (holder.getAdapterPosition() < 0) {
      return;
    }
    CallDetails pendingItem = numbers.get(holder.getAdapterPosition());
    if (touchScreen) {
      // The row selected so far becomes expandedPosition and is rebound. onBindViewHolder then
      // closes it, or closes this row instead if it is the one clicked again.
      if (selectedPosition >= 0) {
        expandedPosition = selectedPosition;
        notifyItemChanged(expandedPosition);
      }
      selectedPosition = holder.getAdapterPosition();
      notifyItemChanged(selectedPosition);
    } else {
      // Any dialog already shown under the tag dialog is removed in the same transaction, so only
      // one ManageRuleFragment is open at a time. The back stack entry lets Back dismiss it.
      FragmentTransaction ft = ((CallScreeningActivity) context).getSupportFragmentManager().beginTransaction();
      Fragment prev = ((CallScreeningActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
      if (prev != null) {
        ft.remove(prev);
      }

      ft.addToBackStack(null);

      ManageRuleFragment dialogFragment = new ManageRuleFragment(pendingItem, listMode);
      dialogFragment.show(ft, "dialog");
    }
  }

  /**
   * Holds the adapter's live list as oldItems, so it is only valid until setNumbers clears that
   * list.
   */
  class DiffCallback extends DiffUtil.Callback {
    private final List<CallDetails> oldItems;
    private final List<CallDetails> newItems;

    DiffCallback(List<CallDetails> oldItems, List<CallDetails> newItems) {
      this.oldItems = oldItems;
      this.newItems = newItems;
    }

    @Override
    public int getNewListSize() {
      return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      // Identity is decided by CallDetails.equals.
      return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }

    @Override
    public int getOldListSize() {
      return oldItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      // Contents count as unchanged when the numbers match ignoring case; the restriction flags
      // and listed values are not compared here.
      return oldItems.get(oldItemPosition).getNumber().equalsIgnoreCase(newItems.get(newItemPosition).getNumber());

    }
  }

  /**
   * Caches the row's views, looked up once by id, so binding does not search the layout each time.
   */
  public final class NumberViewHolder extends RecyclerView.ViewHolder {
    private final TextView numberText;
    private final ImageView callInIcon;
    private final ImageView callOutIcon;
    private final ImageView messageInIcon;
    private final ImageView messageOutIcon;
    private final ImageView deleteButton;
    private final LinearLayout expandLayout;
    private final ImageView icon;

    NumberViewHolder(View itemView) {
      super(itemView);
      numberText = itemView.findViewById(R.id.text_view_number);
      callInIcon = itemView.findViewById(R.id.image_view_call_in);
      callOutIcon = itemView.findViewById(R.id.image_view_call_out);
      messageInIcon = itemView.findViewById(R.id.image_view_message_in);
      messageOutIcon = itemView.findViewById(R.id.image_view_message_out);
      deleteButton = itemView.findViewById(R.id.image_view_delete);
      expandLayout = itemView.findViewById(R.id.ll_view_expand);
      icon = itemView.findViewById(R.id.ll_viewIcon);
    }
  }
}
