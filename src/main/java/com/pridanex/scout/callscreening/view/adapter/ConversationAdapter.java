/*
 * Binds a list of ContactDetails conversation rows to a RecyclerView, draws a single or group
 * avatar for each row, and turns clicks, long presses and key presses into navigation, calls,
 * selection and deletion. The code uses each ContactDetails field in a fixed role: getCompany is
 * the thread id, getName the comma-separated sender numbers, getNumber the shown sender text,
 * getPhoto the body, getEmail the timestamp and getId the photo URI. Selection lives in two lists,
 * selectedConversations and selectedThreadIds, which toggleSelection, selectAll, cancelSelection
 * and DeleteConversationsTask keep in step. Deletion goes from confirmDelete to a dialog and then
 * to DeleteConversationsTask, and only runs when this package is the default SMS app. Clicks cast
 * the context to SendSMSActivity, and the constructor casts its application to CallScreeningApp.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.util.DiffUtil;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.ContactDetails;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.AvatarFactory;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.util.DateFormatter;
import com.pridanex.scout.callscreening.view.ConversationFragment;
import com.pridanex.scout.callscreening.view.ConversationToolbar;
import com.pridanex.scout.callscreening.view.LetterTileDrawable;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationHolder> implements
        View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
    private static final String TAG = "C";
    /**
     * Shared by every adapter instance, loaded once by the first ConversationHolder built, and
     * used as the default single-contact avatar.
     */
    private static Drawable strangerDrawable;
    /**
     * Shown by bindAvatar when it is given a null contact.
     */
    private static Drawable selectedDrawable;
    /**
     * Default image for each member badge in a group avatar.
     */
    private static Drawable groupDrawable;
    Context context;
    List<ContactDetails> conversations;
    /**
     * Non-null only while the action mode started by onLongClick is running; selectAll and
     * toggleSelectionIfMode test it.
     */
    ActionMode actionMode;
    ConversationToolbar toolbar;
    /**
     * Set from the holder's adapter position by onClick, onKey and onLongClick; a position of -1
     * returns before any use.
     */
    int selectedPosition;
    /**
     * Set by the first long press; while true, a plain click toggles selection instead of opening
     * the thread.
     */
    boolean inSelectionMode = false;
    /**
     * Kept parallel to selectedThreadIds, since each select or deselect changes both lists, but
     * onBindViewHolder draws the selected icon from the thread id list alone.
     */
    List<ContactDetails> selectedConversations;
    List<String> selectedThreadIds;
    /**
     * SQL selection with one placeholder, filled with a single thread id for each delete call.
     */
    private String threadSelection = Telephony.Sms.THREAD_ID + "=?";
    ListItemClickListener listener;
    /**
     * When true, selection drives the action mode title; when false, rows report focus to the
     * listener and clicks in selection mode toggle rows without action mode.
     */
    private boolean multiSelectEnabled;
    /**
     * Thread id of the row that last gained focus, or NA when none has; onBindViewHolder uses it
     * to move focus back to that thread after a rebind.
     */
    private String focusedThreadId = "NA";
    MessageRepository repository;
    /**
     * True when the selection count equals the row count, as set by updateSelectionTitle.
     */
    boolean allSelected = false;
    /**
     * Scratch value for bindAvatar, overwritten on every call.
     */
    private Drawable avatarDrawable;
    private ActionMode.Callback actionModeCallback = new ConversationListActionModeCallback(this);

    /**
     * Creates a new ConversationAdapter
     *
     * @param context           Context
     * @param multiSelectEnable Enable the multi-select while tap
     */
    public ConversationAdapter(Context context, boolean multiSelectEnable) {
        this.context = context;
        this.multiSelectEnabled = multiSelectEnable;
        conversations = new ArrayList<>();
        selectedConversations = new ArrayList<>();
        selectedThreadIds = new ArrayList<>();
        // The cast needs the application object to be a CallScreeningApp.
        repository = (((CallScreeningApp) this.context.getApplicationContext())).getMessageRepository();
    }

    /**
     * Inflates a 2-, 3- or 4-badge layout and fills each badge from one number; fewer than two
     * numbers add nothing, and more than four use only the first four. For example, 6 numbers give
     * chatCount 4 and group_chat_4_layout. Each badge child is paired with numbers[i], so a layout
     * must hold no more badges than chatCount.
     */
    private void addGroupAvatars(ViewGroup parent, String[] numbers, ContactDetails contact) {
        int chatCount = (numbers.length > 4) ? 4 : numbers.length;
        int layout;
        switch (chatCount) {
            case 4:
                layout = R.layout.group_chat_4_layout;
                break;
            case 3:
                layout = R.layout.group_chat_3_layout;
                break;
            case 2:
                layout = R.layout.group_chat_2_layout;
                break;
            default:
                return;
        }
        ViewGroup groupAvatars = (ViewGroup) LayoutInflater.from(context).inflate(layout, parent, false);
        for (int i = 0; i < groupAvatars.getChildCount(); i++) {
            // Copies the group row's fields but looks up the display name and photo URI for each
            // member number, so each badge shows that member.
            ContactDetails details = new ContactDetails(contact.getLabel(), repository.getContactDisplayNames(numbers[i]),
                    numbers[i], contact.getPhoto(), contact.getCompany(), contact.getEmail(), contact.getNote(), contact.getAddress(), repository.getContactPhotoUris(numbers[i]));
            bindAvatar((QuickContactBadge) groupAvatars.getChildAt(i), details, true);
            // The tag carries the member number for TagClickListener.
            groupAvatars.getChildAt(i).setTag(numbers[i]);
            groupAvatars.getChildAt(i).setOnClickListener(new TagClickListener(this));
        }
        parent.addView(groupAvatars);
    }

    /**
     * Picks the badge image, and sometimes its background, by a fixed order of cases. A null
     * contact gets the selected icon; otherwise the photo at contact.getId() is tried first.
     * Unknown contacts get a letter tile, and known contacts keep a loaded photo cropped to fill.
     * When a tile is used and getNumber does not start with a letter, the tile goes to the
     * background and the resolved image stays in front; otherwise the tile becomes the image.
     */
    private void bindAvatar(QuickContactBadge badge, ContactDetails contact, boolean isGroupAvatar) {
        badge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        badge.setOverlay(null);
        Drawable defaultImage = (isGroupAvatar) ? groupDrawable : strangerDrawable;
        if (contact == null) {
            avatarDrawable = selectedDrawable;
            badge.setBackgroundResource(R.drawable.selected_icon_background);
        } else {
            avatarDrawable = resolveAvatar(context, defaultImage, contact.getId());
            if (MessageRepository.isUnknownContact(context, contact.getName())) {
                if (!LetterTileDrawable.startsWithLetter(repository.nullIfEmpty
                        (contact.getNumber()))) {
                    badge.setBackground(AvatarFactory.createAvatar(context, contact));
                } else {
                    avatarDrawable = AvatarFactory.createAvatar(context, contact);
                }
            } else {
                // A result other than the default means resolveAvatar loaded a photo.
                if (!avatarDrawable.equals(defaultImage)) {
                    badge.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    badge.setBackground(null);
                } else {
                    if (!LetterTileDrawable.startsWithLetter(repository.nullIfEmpty(contact.getNumber()))) {
                        badge.setBackground(AvatarFactory.createAvatar(context, contact));
                    } else {
                        avatarDrawable = AvatarFactory.createAvatar(context, contact);
                    }
                }
            }
        }
        badge.setImageDrawable(avatarDrawable);
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * Holders are reused, so old badges and any selected background set by onBindViewHolder are
     * cleared first. The sender numbers come from getName split on commas: "a" gives one entry and
     * binds the holder's own badge, while "a,b,c" gives three and goes to addGroupAvatars.
     */
    private void bindAvatarLayout(ConversationAdapter.ConversationHolder holder, ContactDetails contact) {
        holder.avatarLayout.removeAllViews();
        holder.avatarLayout.setBackgroundResource(0);
        String[] senderNumbers = contact.getName().trim().split(",");
        if (senderNumbers.length == 1) {
            bindAvatar(holder.avatarView, contact, false);
            holder.avatarLayout.addView(holder.avatarView);
        } else {
            addGroupAvatars(holder.avatarLayout, senderNumbers, contact);
        }
    }

    /**
     * Rebuilds both selection lists from the current rows in list order, so nothing from an
     * earlier selection is kept twice. The title is only refreshed while action mode exists,
     * because updateSelectionTitle writes to the toolbar.
     */
    final void selectAll() {
        if (!selectedConversations.isEmpty()) {
            selectedConversations.clear();
        }
        if (!selectedThreadIds.isEmpty()) {
            selectedThreadIds.clear();
        }
        for (ContactDetails contact : conversations) {
            selectedConversations.add(contact);
            selectedThreadIds.add(contact.getCompany());
        }
        if (actionMode != null) {
            updateSelectionTitle();
        }
        notifyDataSetChanged();
    }

    /**
     * Writes the count into the toolbar title; for example, 3 selected of 3 rows sets allSelected
     * true, and 2 of 3 sets it false.
     */
    private void updateSelectionTitle() {
        int size = selectedConversations.size();
        toolbar.setTitle(context.getString(R.string.selected_count, size));
        if (conversations.size() == size) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        toolbar.setAllSelected(allSelected);
        toolbar.update();
    }

    /**
     * Item ids equal positions, so an id changes when its row moves.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns null for the text "null" in any letter case, and also when the resolver throws
     * IOException, after logging the URI.
     */
    public Bitmap loadBitmap(String photoUri) {
        if (photoUri != null && "null".equalsIgnoreCase(photoUri)) {
            return null;
        }
        Uri imageUri = Uri.parse(photoUri);
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
        } catch (IOException e) {
            Log.e(TAG, "FileNotFound at " + imageUri);
        }
        return bitmap;
    }

    /**
     * Falls back to defaultAvatar when photoUri is empty or no bitmap could be loaded; a loaded
     * bitmap is rounded by the repository.
     */
    public synchronized Drawable resolveAvatar(Context context, Drawable defaultAvatar, String photoUri) {
        Drawable avatar = null;
        if (!photoUri.equals("")) {
            Bitmap remoteBitmap = loadBitmap(photoUri);
            if (remoteBitmap != null) {
                avatar = repository.createRoundedAvatar(context, remoteBitmap);
            }
        }
        if (avatar == null) {
            avatar = defaultAvatar;
        }
        return avatar;
    }

    @Override
    public void onBindViewHolder(ConversationHolder viewHolder, final int position) {
        // Guards against a bind that arrives while the list is empty.
        if (conversations.size() == 0) {
            return;
        }
        ContactDetails contact = conversations.get(position);
        viewHolder.senderView.setText(contact.getNumber());
        viewHolder.bodyView.setText(contact.getPhoto());
        // An address value of exactly "0" makes sender and body bold; any other value resets them
        // to normal, which a reused holder needs.
        if (contact.getAddress().equals("0")) {
            viewHolder.senderView.setTypeface(null, Typeface.BOLD);
            viewHolder.bodyView.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.senderView.setTypeface(null, Typeface.NORMAL);
            viewHolder.bodyView.setTypeface(null, Typeface.NORMAL);
        }
        // Draft rows show the draft label. Other rows parse getEmail as a long for DateFormatter,
        // so a non-numeric value makes Long.parseLong throw NumberFormatException here.
        if (contact.getNote().equals(String.valueOf(Telephony.Sms.MESSAGE_TYPE_DRAFT))) {
            viewHolder.receivedTimeView.setText(R.string.draft);
        } else {
            viewHolder.receivedTimeView.setText(DateFormatter.formatTimestamp(Long.parseLong(contact.getEmail()), context.getApplicationContext()).toString());
        }
        viewHolder.containerView.setClickable(true);
        // On focus gain the listener gets the thread id parsed as an int and the sender numbers;
        // on focus loss it gets -1 and empty text.
        if (!multiSelectEnabled) {//check whether the multi-select option is enabled or not
            viewHolder.containerView.setOnFocusChangeListener((View v, boolean hasFocus) -> {
                // Read at the current position, since a diff can shift the row without a rebind.
                int current = viewHolder.getAdapterPosition();
                if (conversations.size() == 0 || current < 0) {
                    return;
                }
                if (hasFocus) {
                    // Remembered so that a later bind can put focus back on this thread.
                    focusedThreadId = conversations.get(current).getCompany();
                    listener.onItemClickWithText(v, Integer.parseInt(focusedThreadId), conversations.get(current).getName());
                } else {
                    listener.onItemClickWithText(v, -1, "");
                }
            });
        }
        // The holder in the tag lets the adapter-wide listeners read the current adapter position.
        viewHolder.containerView.setTag(viewHolder);
        viewHolder.containerView.setOnLongClickListener(this);
        viewHolder.containerView.setOnClickListener(this);
        viewHolder.containerView.setOnKeyListener(this);
        // Selection is matched by thread id, so a row stays marked after setConversations swaps in
        // new ContactDetails objects for the same thread.
        if (selectedThreadIds.contains(conversations.get(position).getCompany())) {
            viewHolder.avatarLayout.removeAllViews();
            viewHolder.avatarLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_contact_photo));
            viewHolder.avatarView.setBackgroundResource(0);
            viewHolder.avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.avatarView.setOverlay(null);
            viewHolder.avatarView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected));
            viewHolder.avatarLayout.addView(viewHolder.avatarView);
        } else {
            bindAvatarLayout(viewHolder, contact);
        }
        viewHolder.avatarView.setTag(viewHolder);
        viewHolder.avatarView.setOnClickListener(new AvatarClickListener(this));
        // After a rebind, focus returns to the row whose thread id matches the one last focused;
        // NA means no thread has been focused yet.
        if (!focusedThreadId.equalsIgnoreCase("NA") && focusedThreadId.equalsIgnoreCase(conversations.get(position).getCompany())) {
            viewHolder.containerView.requestFocus();
        }
    }

    public void setListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The diff is computed before this.conversations is cleared, because the callback holds that
     * same list as its old list. Updates are dispatched after addAll so the notifications match
     * the new contents. The new rows are copied into the existing list, so the caller's list is
     * not kept.
     */
    public void setConversations(List<ContactDetails> conversations) {
        if (this.conversations != null) {
            DiffUtil.DiffResult result;
            result = DiffUtil.calculateDiff(new ConversationAdapter.ConversationDiffCallback(
                    this.conversations, conversations));
            this.conversations.clear();
            this.conversations.addAll(conversations);
            result.dispatchUpdatesTo(this);
        } else {
            // Reached only if the field has been set to null; the caller's list is then kept as
            // is.
            this.conversations = conversations;
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Each position is its own view type, so a recycled holder is only reused for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ConversationAdapter.ConversationHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conversation_list_item, parent, false);
        return new ConversationAdapter.ConversationHolder(v);
    }

    /**
     * Toggles when multi-select is off, or when it is on and action mode is running.
     */
    public void toggleSelectionIfMode(int position) {
        if (!multiSelectEnabled || actionMode != null) {
            toggleSelection(position);
        }
    }

    /**
     * Adds or removes the row in both lists together. When the last row is deselected, selection
     * mode ends: if multi-select is on, action mode finishes and the activity toolbar returns, and
     * both lists are cleared. For example, with one row selected, toggling it leaves size 0 and
     * exits selection mode. After every toggle the listener gets (null, 0, "") and all rows are
     * redrawn.
     */
    public void toggleSelection(int position) {
        // contains and remove rely on ContactDetails equality, while the thread id list removes
        // the first matching string.
        if (selectedConversations.contains(conversations.get(position))) {
            selectedConversations.remove(conversations.get(position));
            selectedThreadIds.remove(conversations.get(position).getCompany());
        } else {
            selectedConversations.add(conversations.get(position));
            selectedThreadIds.add(conversations.get(position).getCompany());
        }
        if (selectedConversations.size() > 0) {
            if (multiSelectEnabled) {
                updateSelectionTitle();
            }
        } else {
            if (multiSelectEnabled) {
                actionMode.finish();
                SendSMSActivity.toolbar.setVisibility(View.VISIBLE);
            }
            inSelectionMode = false;
            selectedConversations.clear();
            selectedThreadIds.clear();
        }
        if (listener != null) {
            listener.onItemClickWithText(null, 0, "");
        }
        refresh();
    }

    /**
     * Selects every row, then asks before deleting them all.
     */
    public void confirmDeleteAll() {
        selectAll();
        confirmDelete();
    }

    public List<ContactDetails> getConversations() {
        return conversations;
    }

    public int getSelectedCount() {
        return selectedConversations.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The dialog only opens when this package is the default SMS app; otherwise a toast is shown.
     * For example, 3 selected threads give the multiple-delete message with "3", and one thread
     * gives the single message.
     */
    public void confirmDelete() {
        if (context.getPackageName().equalsIgnoreCase(Telephony.Sms.getDefaultSmsPackage(context))) {
            String deleteMessage;

            if (selectedThreadIds.size() > 1) {//for multiple delete show suitable message
                deleteMessage = context.getString(R.string.multiple_conversation_delete_message, Integer.toString(selectedThreadIds.size()));
            } else {
                deleteMessage = context.getResources().getString(R.string.conversation_delete_message);
            }
            // Initialize the alert dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (multiSelectEnabled)//For multi select option show warning icon
                builder.setIcon(R.drawable.ic_warning);
            builder.setMessage(deleteMessage);
            builder.setCancelable(true);
            // Define action items for the alert dialog
            builder.setPositiveButton(R.string.delete, (d, id) -> {
                // Deletion runs on an AsyncTask, which clears the selection when it finishes.
                new DeleteConversationsTask().execute();
            });
            builder.setNegativeButton(R.string.cancel_action,
                    (d, id) -> d.cancel());
            // Cancelling, by the button, back or an outside tap, also drops the selection,
            // including the one added by the clear key.
            builder.setOnCancelListener(d -> cancelSelection());
            builder.setTitle(context.getString(R.string.delete));

            builder.show();
        } else {
            CallScreeningUtils.showToast(context, context.getString(R.string.not_default_sms));
        }
    }

    /**
     * Ends selection mode from any state, then redraws all rows and sends the listener (null, 0,
     * "") so its options match the empty selection.
     */
    public void cancelSelection() {
        // Finish the multi-select mode
        if (actionMode != null) {
            actionMode.finish();
        }
        inSelectionMode = false;
        // Clear out the selection
        selectedConversations.clear();
        selectedThreadIds.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemClickWithText(null, 0, "");
        }
    }

    /**
     * A holder whose adapter position is -1 is ignored. In selection mode the click toggles the
     * row; otherwise the row's thread id, sender numbers, sender text and photo URI are passed as
     * arguments to a new ConversationFragment.
     */
    @Override
    public void onClick(View view) {
        ConversationHolder holder = (ConversationAdapter.ConversationHolder) view.getTag();
        selectedPosition = holder.getAdapterPosition();

        if (selectedPosition < 0) {
            return;
        }
        // Toggle the selection if we're in selection mode
        if (inSelectionMode) {
            toggleSelectionIfMode(selectedPosition);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("thread_id", conversations.get(selectedPosition).getCompany());
            bundle.putString("sender_number", conversations.get(selectedPosition).getName());
            bundle.putString("sender_name", conversations.get(selectedPosition).getNumber());
            bundle.putString("sender_photo", conversations.get(selectedPosition).getId());
            Fragment fragment = new ConversationFragment();
            fragment.setArguments(bundle);
            // Show the conversation in the message view container
            FragmentTransaction fragmentTransaction = ((SendSMSActivity) context).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_message_view_container, fragment, "ConversationFragment");
            // Added to the back stack so that Back returns to the list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Acts only on key-up. The call key dials and consumes the event when getName holds one
     * dialable number, while "a,b" splits into 2 entries and is left unhandled. The clear key
     * starts a delete of this row only when nothing is selected, and still returns false.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        ConversationAdapter.ConversationHolder holder = (ConversationAdapter.ConversationHolder) view.getTag();
        selectedPosition = holder.getAdapterPosition();
        if (selectedPosition < 0)//return if the position is not valid
            return false;
        String senderNumbers = conversations.get(selectedPosition).getName();
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_CALL:
                    String[] numberArray = senderNumbers.split(",");
                    if (numberArray.length == 1 && !CallScreeningUtils.isNonDialable(senderNumbers)) {//Place call only if it is not a group message
                        CallScreeningUtils.makeCall(context, senderNumbers);//call if it is a single number
                    } else {
                        return false;
                    }
                    return true;
                case KeyEvent.KEYCODE_CLEAR:
                    if (selectedConversations.size() == 0) {
                        // Only the thread id is added, not the ContactDetails, so confirmDelete
                        // counts one thread, and cancelling the dialog clears it through
                        // cancelSelection.
                        selectedThreadIds.add(conversations.get(selectedPosition).getCompany());
                        confirmDelete();
                    } else {
                        return false;
                    }
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Returns true in every branch, so the press is consumed. For the default SMS app, the first
     * long press starts selection mode with empty lists and, when multi-select is on, starts
     * action mode if none is running; each long press then toggles the pressed row.
     */
    @Override
    public boolean onLongClick(View v) {
        if (context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            ConversationAdapter.ConversationHolder holder = (ConversationAdapter.ConversationHolder) v.getTag();
            selectedPosition = holder.getAdapterPosition();
            if (selectedPosition < 0)//return if the position is not valid
                return true;
            ((SendSMSActivity) context).openContextMenu(v);
            if (!inSelectionMode) {
                inSelectionMode = true;
                if (!selectedConversations.isEmpty()) selectedConversations.clear();
                if (!selectedThreadIds.isEmpty()) selectedThreadIds.clear();
                if (multiSelectEnabled) {
                    // Start the CAB using the ActionMode.Callback
                    if (actionMode == null) {
                        actionMode = ((SendSMSActivity) context)
                                .startSupportActionMode(actionModeCallback);
                    }
                }
            }
            toggleSelectionIfMode(selectedPosition);
        } else {
            CallScreeningUtils.showToast(context, context.getString(R.string.not_default_sms));
        }
        return true;
    }

    // Inner class to create a ViewHolder
    public class ConversationHolder extends RecyclerView.ViewHolder {
        private TextView senderView;
        private TextView bodyView;
        private TextView receivedTimeView;
        private LinearLayout containerView;
        private QuickContactBadge avatarView;
        private ViewGroup avatarLayout;

        /**
         * Looks up the row's views and, for the first holder built, loads the three shared static
         * drawables that bindAvatar falls back to.
         */
        ConversationHolder(View v) {
            super(v);
            senderView = v.findViewById(R.id.tv_sms_from);
            bodyView = v.findViewById(R.id.tv_sms_body);
            receivedTimeView = v.findViewById(R.id.tv_sms_received_time);
            containerView = v.findViewById(R.id.ll_listitem_container);
            avatarView = v.findViewById(R.id.iv_person_image);
            avatarView.setOverlay(null);
            avatarLayout = v.findViewById(R.id.avatar_layout);
            if (strangerDrawable == null) {
                strangerDrawable = context.getResources().getDrawable(
                        R.drawable.stranger);
            }
            if (selectedDrawable == null) {
                selectedDrawable = context.getResources().getDrawable(
                        R.drawable.selected);
            }
            if (groupDrawable == null) {
                groupDrawable = context.getResources().getDrawable(
                        R.drawable.stranger_group);
            }
        }
    }
    /**
     * Rows are the same item when getLabel matches, and unchanged when timestamp, address, sender
     * text and photo URI all match. Indices outside either list count as the same item with
     * changed content.
     */
    class ConversationDiffCallback extends DiffUtil.Callback {

        private final List<ContactDetails> oldList;
        private final List<ContactDetails> newList;

        ConversationDiffCallback(List<ContactDetails> oldList, List<ContactDetails> newList) {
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
            if (oldList != null && newList != null && oldList.size() > oldItemPosition && newList.size() > newItemPosition) {
                String oldData = oldList.get(oldItemPosition).getLabel();
                String newData = newList.get(newItemPosition).getLabel();
                return oldData.equals(newData);
            }
            return true;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldList != null && newList != null && oldList.size() > oldItemPosition && newList.size() > newItemPosition) {
                boolean isEquivalentWithEmail = Objects.equals(oldList.get(oldItemPosition).getEmail(), newList.get(newItemPosition).getEmail());
                boolean isEquivalentWithAddress = Objects.equals(oldList.get(oldItemPosition).getAddress(), newList.get(newItemPosition).getAddress());
                boolean isEquivalentWithNumber = Objects.equals(oldList.get(oldItemPosition).getNumber(), newList.get(newItemPosition).getNumber());
                boolean isEquivalentWithId = Objects.equals(oldList.get(oldItemPosition).getId(), newList.get(newItemPosition).getId());
                return isEquivalentWithEmail && isEquivalentWithAddress && isEquivalentWithNumber && isEquivalentWithId;
            }
            return false;
        }
    }
    /**
     * Deletes the selected threads off the main thread, with a progress dialog that cannot be
     * cancelled shown from onPreExecute until onPostExecute.
     */
    private class DeleteConversationsTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            String[] threadIds = selectedThreadIds.toArray(new String[0]);
            for (int i = 0; i < threadIds.length; i++) {
                String[] selectionArgs = new String[]{threadIds[i]};
                repository.delete(Uri.parse("content://sms/"), threadSelection, selectionArgs);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Restores the activity toolbar and ends selection mode as cancelSelection does, so
            // the next long press starts with empty lists.
            SendSMSActivity.toolbar.setVisibility(View.VISIBLE);
            if (actionMode != null) {
                actionMode.finish();
            }
            inSelectionMode = false;
            selectedConversations.clear();
            selectedThreadIds.clear();
            // Refresh the UI
            notifyDataSetChanged();
            // Update the multi-select options
            if (listener != null) {
                listener.onItemClickWithText(null, 0, "");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here so that onPostExecute can dismiss it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.deleting_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
