/*
 * Shows one SMS thread as chat bubbles, incoming messages on one side and sent ones on the other,
 * for a single contact address. It also runs selection of messages, deletion and resend on click,
 * on top of the list. Clicks, long clicks, keys and focus from every row go to this one adapter,
 * which reads the row's holder from the view tag. The selected entries and their ids are kept in
 * two parallel lists that drive row colours, the action bar title, the menu and the delete task. A
 * long click starts selection mode and the action mode. Toggling rows or selecting all updates the
 * bar. Finishing the action mode, the delete task or cancelling the dialog resets all selection
 * state and redraws the list.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Telephony.Sms;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.model.ContactDetails;
import com.pridanex.scout.callscreening.model.ConversationEntry;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.AvatarFactory;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.util.DateFormatter;
import com.pridanex.scout.callscreening.view.ConversationFragment;
import com.pridanex.scout.callscreening.view.ConversationToolbar;
import com.pridanex.scout.callscreening.view.LetterTileDrawable;
import com.pridanex.scout.callscreening.view.MessageDetailsDialog;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConversationMessageAdapter extends RecyclerView.Adapter<ConversationMessageAdapter.ConversationViewHolder> implements View.OnLongClickListener, View.OnClickListener,
        View.OnKeyListener {

    /**
     * Supplies contact names, photos, SIM data, sending and deletion.
     */
    MessageRepository repository;
    Context context;
    ListItemClickListener listener;
    private List<ConversationEntry> conversations;
    /**
     * Cleared by the delete task, by cancelling the dialog, by copyToClipboard and by onClick
     * when an action mode is closed. Nothing in this class sets it to true.
     */
    boolean actionPending = false;
    /**
     * Set to the row id by confirmDelete and the clear key; reset to empty when the delete task
     * finishes or the dialog is cancelled.
     */
    String pendingId = "";
    String pendingText = "";
    /**
     * Selection clause for the delete task, bound to one message id per call.
     */
    private String idSelection = BaseColumns._ID + "=?";
    /**
     * An empty string or the literal text "null" both mean no photo; getAvatarDrawable and
     * onBindViewHolder test for both.
     */
    private String photoUri = "";
    private String contactName = "";
    String contactAddress = "";
    private boolean multiSelect = false;
    /**
     * Last position that got focus or a long click.
     */
    private int selectedPosition;
    /**
     * Dereferenced by updateSelectionTitle without a null check, so it must be assigned before any
     * selection is toggled while multiSelect is on.
     */
    ConversationToolbar selectionBar;
    /**
     * Its copy and forward items are shown or hidden by toggleSelection and selectAll, so it must
     * be set before those run with multiSelect on.
     */
    Menu menu;
    /**
     * Kept in step with selectedIds: each add or remove on one is matched on the other, and both
     * are cleared together.
     */
    List<ConversationEntry> selectedConversations;
    List<String> selectedIds;
    ActionMode actionMode;
    boolean allSelected = false;
    /**
     * True from the first long click until the selection empties, the dialog is cancelled or the
     * delete task ends; while true, onClick toggles rows instead of opening details or resending.
     */
    boolean selectionMode = false;

    public ConversationMessageAdapter(Context context, String photoUri, String name, String address, boolean isMultiSelectEnabled) {
        this.context = context;
        this.conversations = new ArrayList<>();
        this.repository = ((CallScreeningApp) this.context.getApplicationContext()).getMessageRepository();
        this.photoUri = photoUri;
        this.contactName = name;
        this.contactAddress = address;
        this.multiSelect = isMultiSelectEnabled;
        this.selectedConversations = new ArrayList<>();
        this.selectedIds = new ArrayList<>();
    }

    /**
     * This callback instance is passed to startSupportActionMode when the first long click opens
     * the action mode.
     */
    private ActionMode.Callback actionModeCallback = new MultiSelectCallback(this);

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the slot and not the message.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the
        // position it was created for.
        return position;
    }

    /**
     * The tile takes its name from the repository lookup on the address argument, but always uses
     * the adapter's contactAddress as the address.
     */
    public Drawable createLetterAvatar(Context mContext, String address) {
        Resources res = mContext.getResources();
        LetterTileDrawable avatar = new LetterTileDrawable(mContext, res);
        avatar.setContactInfo(repository.getContactDisplayNames(address), contactAddress);
        avatar.setContactType(1);
        avatar.setScale(1.0F);
        avatar.setIsCircle(true);
        return avatar;
    }

    public void setListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        ConversationEntry conversation = this.conversations.get(position);
        // The date and type strings are parsed as numbers, so a non-numeric value throws
        // NumberFormatException during binding.
        String date = DateFormatter.formatDate(
                Long.parseLong(conversation.getDate()), context.getApplicationContext()).toString();
        if (Integer.parseInt(conversation.getType()) == Sms.MESSAGE_TYPE_INBOX) {// inbox message
            holder.inboxItemText.setText(conversation.getBody());
            holder.inboxTimeText.setText(date);
            holder.inboxItemContainer.setVisibility(View.VISIBLE);
            holder.sentItemContainer.setVisibility(View.GONE);
            // These two calls overwrite the adapter-wide fields on every inbox bind, and
            // getAvatarDrawable reads them on the next line.
            contactName = repository.getContactDisplayNames(contactAddress);
            photoUri = repository.getContactPhotoUris(contactAddress);
            holder.inboxPhoto.setImageDrawable(getAvatarDrawable());
            // If the looked-up name does not start with a letter, a generated avatar is also set
            // as the background, and an empty photo is centred inside it.
            if (!LetterTileDrawable.startsWithLetter(repository.getContactDisplayNames(contactName))) {
                if (photoUri.equals("") || photoUri.equals("null"))
                    holder.inboxPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.inboxPhoto.setBackground(AvatarFactory.createAvatar(this.context, new ContactDetails(contactName, contactAddress)));
            }

            // On a device with one SIM the SIM label is hidden; with more SIMs it shows the slot
            // for the message's subscription id.
            if (!repository.hasMultipleSims()) {// not dual sim
                holder.inboxSimText.setVisibility(View.GONE);
            } else {
                holder.inboxSimText.setText(String.valueOf(repository.getSimSlotForSubscription(conversation.getSubscriptionId())));
            }
        } else {//sent message
            holder.sentItemContainer.setVisibility(View.VISIBLE);
            holder.inboxItemContainer.setVisibility(View.GONE);
            holder.sentItemText.setText(conversation.getBody());
            // The tick icon shows only when the delivery status string is "0".
            if (conversation.getDeliveryStatus().equalsIgnoreCase("0")) {
                holder.deliveredIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deliveredIcon.setVisibility(View.GONE);
            }
            // The time line shows, in order of priority: a failed notice when the error code is
            // not "0", a pending notice for outbox messages, and the formatted date otherwise.
            if (!(conversation.getErrorCode().equalsIgnoreCase("0"))) {//sending failed message
                holder.sentTimeText.setText(R.string.sending_failed);
            } else {
                if (Sms.MESSAGE_TYPE_OUTBOX != Integer.parseInt(conversation.getType())) {// not pending
                    holder.sentTimeText.setText(date);
                } else {
                    holder.sentTimeText.setText(R.string.pending_message);
                }
            }
            if (!repository.hasMultipleSims()) {
                holder.sentSimText.setVisibility(View.GONE);
            } else {
                holder.sentSimText.setText(String.valueOf(repository.getSimSlotForSubscription(conversation.getSubscriptionId())));
            }
        }
        // On touch devices the bubbles take clicks and long clicks and the container takes none.
        // Otherwise the whole row takes clicks, long clicks and keys, and also reports focus
        // changes. The tag carries the holder back to the shared listeners.
        if (ConversationFragment.isTouchDevice) {
            holder.inboxDescContainer.setOnClickListener(this);
            holder.sentDescContainer.setOnClickListener(this);
            holder.inboxDescContainer.setOnLongClickListener(this);
            holder.inboxDescContainer.setTag(holder);
            holder.sentDescContainer.setOnLongClickListener(this);
            holder.sentDescContainer.setTag(holder);
            // Taps on the sender photo go to a separate listener that gets this adapter.
            holder.inboxPhoto.setOnClickListener(new SenderPhotoClickListener(this));
        } else {
            holder.container.setOnLongClickListener(this);
            holder.container.setOnClickListener(this);
            holder.container.setTag(holder);
            holder.container.setOnKeyListener(this);
            holder.container.setTag(holder);
            holder.container.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    ConversationViewHolder viewHolder =
                            (ConversationViewHolder) v.getTag();
                    selectedPosition = viewHolder.getAdapterPosition();
                    // listener is used here without a null check, so on non-touch devices
                    // setListener must have been called before a row can take focus.
                    listener.onItemClick(v, selectedPosition);
                }
            });
        }
        // Colours are applied last so the selection state overrides the default bubble look set
        // above.
        updateItemColors(holder, conversation);
    }


    /**
     * Deleting is only allowed when this package is the default SMS app; otherwise only a toast
     * appears. The id is added to any ids already selected, and the task deletes all of them.
     */
    public void confirmDelete(String id) {
        String defaultSms = Sms.getDefaultSmsPackage(context);
        if (context.getPackageName().equalsIgnoreCase(defaultSms)) {
            pendingId = id;
            this.selectedIds.add(id);
            showDeleteDialog();
        } else {
            CallScreeningUtils.showToast(context, context.getString(R.string.not_default_sms));
        }
    }

    public void setConversations(List<ConversationEntry> conversations) {
        if (this.conversations != null) {
            // The diff must be worked out before the clear, because the callback holds this same
            // list object as its old list. The caller's list is copied in rather than kept.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ConversationDiffCallback(this.conversations, conversations));
            this.conversations.clear();
            this.conversations.addAll(conversations);
            diffResult.dispatchUpdatesTo(ConversationMessageAdapter.this);
        } else {
            this.conversations = conversations;
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Without multiSelect a row always toggles; with it, toggling only happens while an action
     * mode is open.
     */
    public void selectIfAllowed(int which) {
        if (!multiSelect) {
            toggleSelection(which);
            return;
        }
        if (actionMode != null) {
            toggleSelection(which);
        }
    }

    /**
     * Entries are matched by equals, and the id list is updated to match. For example, with two
     * rows selected, copy and forward are hidden; removing one brings them back; removing the last
     * ends selection mode.
     */
    public void toggleSelection(int which) {
        if (selectedConversations.contains(this.conversations.get(which))) {
            selectedConversations.remove(this.conversations.get(which));
            this.selectedIds.remove(this.conversations.get(which).getId());
        } else {
            selectedConversations.add(this.conversations.get(which));
            this.selectedIds.add(this.conversations.get(which).getId());
        }
        if (selectedConversations.size() > 0) {
            if (multiSelect) {
                updateSelectionTitle();
                if (this.selectedConversations.size() == 1) {
                    menu.findItem(R.id.action_copy).setVisible(true);
                    menu.findItem(R.id.action_forward).setVisible(true);
                } else if (this.selectedConversations.size() > 1) {
                    menu.findItem(R.id.action_copy).setVisible(false);
                    menu.findItem(R.id.action_forward).setVisible(false);
                }
            }
        } else {
            if (multiSelect) {
                // actionMode is used without a null check, so with multiSelect on this path needs
                // an open action mode, as selectIfAllowed ensures.
                actionMode.finish();
                SendSMSActivity.toolbar.setVisibility(View.VISIBLE);
            }
            selectionMode = false;
            selectedConversations.clear();
            this.selectedIds.clear();
        }

        if (listener != null) {
            listener.onItemClickWithText(null, 0, "");
        }
        // Redraws every row so each bind re-applies the selected or unselected colours.
        this.refresh();
    }

    public List<ConversationEntry> getConversations() {
        return conversations;
    }

    public int getSelectedCount() {
        return this.selectedConversations.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Works whether or not an action mode is open, then clears state and tells the listener the
     * same way toggleSelection does.
     */
    public void clearSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
        selectionMode = false;
        selectedConversations.clear();
        this.selectedIds.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemClickWithText(null, 0, "");
        }
    }

    @Override
    public void onClick(View v) {
        ConversationViewHolder holder = (ConversationViewHolder) v.getTag();
        int position = holder.getAdapterPosition();

        // A negative position means the holder is no longer bound to a list item.
        if (position < 0) {
            return;// view has no valid position
        }
        final ConversationEntry conversation = this.conversations.get(position);
        if (selectionMode) {
            selectIfAllowed(position);
        } else {

            // Any message that is not incoming and has a non-zero error code counts as a failed
            // send; a tap resends it to ConversationFragment.senderNumber, but only when the SIM
            // is ready.
            if ((Sms.MESSAGE_TYPE_INBOX != Integer.parseInt(conversation.getType())) &&
                    (!conversation.getErrorCode().equalsIgnoreCase("0"))) {
                // failed outgoing message: send it again
                if (repository.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    repository.sendToRecipients(conversation.getId(), ConversationFragment.senderNumber,
                            conversation.getBody());
                    holder.sentTimeText.setText(R.string.pending_message);
                } else {
                    CallScreeningUtils.showToast(context, context.getString(R.string.sim_not_available));
                }
            } else {
                MessageDetailsDialog messageDetailsDialog = new MessageDetailsDialog(conversation);
                // context must be an AppCompatActivity, because the details dialog is shown
                // through its support fragment manager.
                messageDetailsDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
            }
            // A tap outside selection mode also closes any action mode that is still open.
            if (actionMode != null) {
                SendSMSActivity.toolbar.setVisibility(View.VISIBLE);
                actionMode.finish();
                actionPending = false;
                refresh();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        String defaultSms = Sms.getDefaultSmsPackage(context);
        // Here the package name is compared with equals, while the other default-app checks ignore
        // case.
        if (context.getPackageName().equals(defaultSms)) {
            if (multiSelect) {
                ConversationViewHolder viewHolder = (ConversationViewHolder) v.getTag();
                if (viewHolder.getAdapterPosition() < 0) {
                    return true;// view has no valid position, so no menu either
                }
                ((SendSMSActivity) context).openContextMenu(v);
                selectedPosition = viewHolder.getAdapterPosition();
                // Only the first long click clears old selections and starts the action mode;
                // later long clicks just toggle their row.
                if (!selectionMode) {
                    selectionMode = true;
                    if (!selectedConversations.isEmpty()) {
                        selectedConversations.clear();
                    }
                    if (!this.selectedIds.isEmpty()) {
                        this.selectedIds.clear();
                    }
                    if (multiSelect) {
                        if (this.actionMode == null) {
                            actionMode =
                                    ((SendSMSActivity) context).startSupportActionMode(this.actionModeCallback);
                        }
                    }
                    // This paints the row before it is in selectedIds; the refresh in
                    // toggleSelection then redraws it as selected.
                    updateItemColors(viewHolder, conversations.get(selectedPosition));
                }
                // Because startSupportActionMode has just set actionMode, selectIfAllowed does
                // toggle this row.
                selectIfAllowed(selectedPosition);
            }
        } else {
            CallScreeningUtils.showToast(context, context.getString(R.string.not_default_sms));
        }
        // Always consumed, so no click follows the long press, even when nothing is done.
        return true;
    }

    private void updateItemColors(ConversationViewHolder holder,
                                  ConversationEntry conversation) {
        // Every branch sets both the background and the text colours, so a rebind fully replaces
        // whatever the holder showed before.
        if (this.selectedIds.contains(conversation.getId())) {
            if (Sms.MESSAGE_TYPE_INBOX == Integer.parseInt(conversation.getType())) {
                holder.inboxDescContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.inbox_item_background_selected));
                holder.inboxItemText.setTextColor(Color.WHITE);
                holder.inboxTimeText.setTextColor(Color.WHITE);
            } else {
                holder.sentDescContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.sent_item_background_selected));
                holder.sentItemText.setTextColor(Color.WHITE);
                holder.sentTimeText.setTextColor(Color.WHITE);
            }
        } else { // Not selected
            if (Sms.MESSAGE_TYPE_INBOX == Integer.parseInt(conversation.getType())) {
                holder.inboxDescContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.inbox_item_background));
                holder.inboxItemText.setTextColor(context.getResources().getColor(R.color.white));
                holder.inboxTimeText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.sentDescContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.sent_item_background));
                holder.sentItemText.setTextColor(context.getResources().getColor(R.color.inbox_item_text_color));
                // Unselected failed sends get a red time line that matches the failed text set in
                // onBindViewHolder.
                if (!(conversation.getErrorCode().equalsIgnoreCase("0"))) {//sending failed message
                    holder.sentTimeText.setTextColor(context.getResources().getColor(R.color.pridanexRed));
                } else {
                    holder.sentTimeText.setTextColor(context.getResources().getColor(R.color.inbox_item_text_color));
                }
            }
        }
    }

    /**
     * Only the release of the clear key acts. The event is never consumed, so other handlers still
     * see it.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        ConversationViewHolder holder = (ConversationViewHolder) v.getTag();
        int position = holder.getAdapterPosition();

        if (position < 0) {
            return false;// view has no valid position
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_CLEAR:
                    String defaultSms = Sms.getDefaultSmsPackage(context);
                    if (context.getPackageName().equalsIgnoreCase(defaultSms)) { // the app is the default SMS app
                        // With nothing selected, the row that has the key becomes the single item
                        // to delete; otherwise the existing selection is used.
                        if (this.selectedIds.size() == 0) {
                            pendingId = this.conversations.get(position).getId();
                            selectedConversations.add(
                                    this.conversations.get(position));
                            this.selectedIds.add(pendingId);
                        }
                        showDeleteDialog();
                    } else {
                        CallScreeningUtils.showToast(context,
                                context.getString(R.string.not_default_sms));
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Deletes every selected message off the main thread while a progress dialog that cannot be
     * cancelled blocks the screen. All selection state is reset on the main thread afterwards.
     */
    private class DeleteMessagesTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ConversationMessageAdapter.this.context);
            progressDialog.setMessage(ConversationMessageAdapter.this.context.getString(R.string.dialog_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The ids are copied to an array first, and each is deleted on its own through the SMS
            // content URI with the _ID clause.
            String[] idArray = ConversationMessageAdapter.this.selectedIds.toArray(new String[0]);

            for (int i = 0; i < idArray.length; i++) {
                ConversationMessageAdapter.this.repository.delete(Uri.parse("content://sms/"),
                        ConversationMessageAdapter.this.idSelection, new String[]{idArray[i]});
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();
            // onPostExecute runs on the main thread, so closing the action mode and refreshing the
            // list here is allowed.
            if (actionMode != null) {
                actionMode.finish();
            }
            ConversationMessageAdapter.this.actionPending = false;
            ConversationMessageAdapter.this.pendingText = "";
            ConversationMessageAdapter.this.pendingId = "";
            selectionMode = false;
            ConversationMessageAdapter.this.selectedConversations.clear();
            ConversationMessageAdapter.this.selectedIds.clear();
            ConversationMessageAdapter.this.refresh();
        }
    }

    /**
     * The title gives the count when more than one id is selected; for example, 3 ids are passed
     * as the text "3" to the plural message.
     */
    final void showDeleteDialog() {
        String title;
        if (this.selectedIds.size() > 1) {
            title = context.getString(R.string.multiple_conversation_delete_message,
                    Integer.toString(this.selectedIds.size()));
        } else {
            title = context.getResources().getString(R.string.conversation_delete_message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (multiSelect) {
            builder.setIcon(R.drawable.ic_warning);
        }
        builder.setMessage(title);
        builder.setCancelable(true);
        // The positive button dismisses rather than cancels, so the cancel listener does not run
        // and the task's onPostExecute does the reset instead.
        builder.setPositiveButton(R.string.delete,
                (dialog, id) -> {
                    new DeleteMessagesTask().execute();
                });
        builder.setNegativeButton(R.string.cancel_action,
                (dialog, id) -> dialog.cancel());
        // Cancelling, by the button, back or an outside tap, drops the whole selection.
        builder.setOnCancelListener(dialog -> {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    actionPending = false;
                    pendingText = "";
                    pendingId = "";
                    selectionMode = false;
                    selectedConversations.clear();
                    selectedIds.clear();
                    refresh();
                });
        builder.setTitle(context.getString(R.string.delete));
        builder.show();
    }

    void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // actionMode is finished without a null check, so this needs an open action mode.
        ClipData clip = ClipData.newPlainText(CallScreeningConstants.EXTRA_LABEL, text);
        clipboard.setPrimaryClip(clip);
        actionMode.finish();
        actionPending = false;
        pendingText = "";
        pendingId = "";
    }

    /**
     * Looks up every child view once per holder; the delivery icon starts hidden until binding
     * decides.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private LinearLayout inboxItemContainer;
        private LinearLayout inboxDescContainer;
        private RelativeLayout sentItemContainer;
        private LinearLayout sentDescContainer;
        private TextView inboxItemText;
        private TextView sentItemText;
        private TextView inboxTimeText;
        private TextView sentTimeText;
        private TextView inboxSimText;
        private TextView sentSimText;
        private ImageView deliveredIcon;
        private ImageView inboxPhoto;

        ConversationViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.rl_conversation_container);
            inboxItemContainer = v.findViewById(R.id.ll_inbox_item_container);
            inboxDescContainer = v.findViewById(R.id.ll_inbox_desc_container);
            sentItemContainer = v.findViewById(R.id.ll_sent_item_container);
            sentDescContainer = v.findViewById(R.id.ll_sent_desc_container);
            inboxItemText = v.findViewById(R.id.tv_inbox_item);
            sentItemText = v.findViewById(R.id.tv_sent_item);
            inboxTimeText = v.findViewById(R.id.tv_inbox_time);
            sentTimeText = v.findViewById(R.id.tv_sent_time);
            inboxSimText = v.findViewById(R.id.tv_inbox_sim);
            sentSimText = v.findViewById(R.id.tv_sent_sim);
            deliveredIcon = v.findViewById(R.id.iv_delivered);
            inboxPhoto = v.findViewById(R.id.ll_inbox_photo);
            deliveredIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The selection is rebuilt from scratch, so entries already chosen are not added twice. The
     * title and menu are only updated while an action mode is open.
     */
    final void selectAll() {
        if (!this.selectedConversations.isEmpty()) {
            this.selectedConversations.clear();
        }
        if (!this.selectedIds.isEmpty()) {
            this.selectedIds.clear();
        }

        for (ConversationEntry entry : this.conversations) {
            this.selectedConversations.add(entry);
            this.selectedIds.add(entry.getId());
        }
        if (this.actionMode != null) {
            updateSelectionTitle();
            if (this.selectedConversations.size() == 1) {
                menu.findItem(R.id.action_copy).setVisible(true);
                menu.findItem(R.id.action_forward).setVisible(true);
            } else if (this.selectedConversations.size() > 1) {
                menu.findItem(R.id.action_copy).setVisible(false);
                menu.findItem(R.id.action_forward).setVisible(false);
            }
        }
        this.refresh();
    }


    /**
     * allSelected is true when the count equals the list size; for example, 5 of 5 gives true and
     * 4 of 5 gives false.
     */
    private void updateSelectionTitle() {
        int selected = selectedConversations.size();
        selectionBar.setTitle(context.getString(R.string.selected_count, selected));
        if (conversations.size() == selected) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        selectionBar.setAllSelected(allSelected);
        selectionBar.update();
    }

    /**
     * Items count as the same when ConversationEntry.equals says so, and as unchanged when their
     * date strings match, with two nulls counting as equal. An item with the same date therefore
     * gets no change event when the list is diffed.
     */
    class ConversationDiffCallback extends DiffUtil.Callback {
        private final List<ConversationEntry> oldList;
        private final List<ConversationEntry> newList;

        ConversationDiffCallback(List<ConversationEntry> oldList, List<ConversationEntry> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return (oldList.get(oldItemPosition).equals(newList.get(newItemPosition)));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return Objects.equals(oldList.get(oldItemPosition).getDate(), newList.get(newItemPosition).getDate());
        }
    }

    /**
     * The default is the stranger image. With no photo, a letter tile is used only when the
     * looked-up name starts with a letter. With a photo, the bitmap is loaded and rounded; if
     * loading throws IOException, the stack trace is printed and the default stays.
     */
    private Drawable getAvatarDrawable() {
        Drawable drawable;
        drawable = this.context.getResources().getDrawable(R.drawable.stranger);
        if (photoUri.equals("") || photoUri.equals("null")) {
            if (LetterTileDrawable.startsWithLetter(repository.getContactDisplayNames(contactName))) {
                drawable = createLetterAvatar(this.context, contactName);
            }
        } else {
            Bitmap contactImage = null;
            Uri photoUriCurrent = Uri.parse(photoUri);
            try {
                contactImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                        photoUriCurrent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (contactImage != null) {
                drawable = repository.createRoundedAvatar(context, contactImage);
            }
        }
        return drawable;
    }

}
