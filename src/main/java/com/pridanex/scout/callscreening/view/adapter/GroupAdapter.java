/*
 * Lists CallerId entries with name, number and avatar in a RecyclerView, and opens, dials or
 * reports the chosen entry. A row click and an avatar click through GroupItemClickListener both
 * look up a contact id by number and open it, or open by name when no id is found. The call key
 * dials a single dialable number, and unless skipFocusListener is set, focus changes report the
 * focused position and number to the listener. The items list is held by reference, and setItems
 * swaps it without notifying the view.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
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
import com.pridanex.scout.callscreening.model.CallerId;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.AvatarFactory;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.LetterTileDrawable;

import java.io.IOException;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> implements View.OnClickListener, View.OnKeyListener {
    private static final String TAG = "E";
    /**
     * Shared across instances, loaded once by the first GroupHolder, and used as the default
     * avatar.
     */
    private static Drawable strangerDrawable;
    Context context;
    int selectedPosition;
    MessageRepository repository;
    /**
     * Held by reference, not copied; GroupItemClickListener reads it directly.
     */
    List<CallerId> items;
    private String selectionFilter = "";
    private ListItemClickListener listener;
    /**
     * True means the focus listener is not attached.
     */
    private boolean skipFocusListener = false;

    /**
     * Creates a new adapter for the given items
     *
     * @param context             Context
     * @param items               Items to show
     * @param skipFocusListener   Skips the focus listener when true
     */
    public GroupAdapter(Context context, List<CallerId> items, boolean skipFocusListener) {
        this.context = context;
        this.items = items;
        this.skipFocusListener = skipFocusListener;
        repository = (((CallScreeningApp) this.context.getApplicationContext())).getMessageRepository();
    }

    /**
     * Same case order as ConversationAdapter.bindAvatar, without the null branch: the photo comes
     * from getPhotoUri, unknown callers are judged by getNumber, and letter tiles by getName. A
     * tile for a name that does not start with a letter goes behind the resolved image; otherwise
     * it replaces the image.
     */
    private void bindAvatar(QuickContactBadge badge, CallerId item) {
        badge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        badge.setOverlay(null);
        Drawable defaultImage = strangerDrawable;
        Drawable avatarDrawable = resolveAvatar(context, defaultImage, item.getPhotoUri());
        if (MessageRepository.isUnknownContact(context, item.getNumber())) {
            if (!LetterTileDrawable.startsWithLetter(repository.nullIfEmpty
                    (item.getName()))) {
                badge.setBackground(AvatarFactory.createAvatar(context, item));
            } else {
                avatarDrawable = AvatarFactory.createAvatar(context, item);
            }
        } else {
            // A result other than the default means a photo was loaded, so it is shown cropped to
            // fill.
            if (!avatarDrawable.equals(defaultImage)) {
                badge.setScaleType(ImageView.ScaleType.CENTER_CROP);
                badge.setBackground(null);
            } else {
                if (!LetterTileDrawable.startsWithLetter(repository.nullIfEmpty(item.getName()))) {
                    badge.setBackground(AvatarFactory.createAvatar(context, item));
                } else {
                    avatarDrawable = AvatarFactory.createAvatar(context, item);
                }
            }
        }
        badge.setImageDrawable(avatarDrawable);
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * The holder is reused, so the layout is emptied and its background reset before the badge is
     * bound and added again.
     */
    private void bindItem(GroupHolder viewHolder, CallerId item) {
        viewHolder.avatarLayout.removeAllViews();
        viewHolder.avatarLayout.setBackgroundResource(0);
        bindAvatar(viewHolder.avatarView, item);
        viewHolder.avatarLayout.addView(viewHolder.avatarView);
    }

    /**
     * Item ids equal positions.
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
        if (photoUri != null && "null".equalsIgnoreCase(photoUri)) return null;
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
     * An empty URI or a failed load gives defaultAvatar; a loaded bitmap is rounded by the
     * repository.
     */
    public synchronized Drawable resolveAvatar(Context context, Drawable defaultAvatar, String photoUri) {
        Drawable avatar = null;
        if (!photoUri.equals("")) {
            Bitmap remoteBitmap = loadBitmap(photoUri);
            if (remoteBitmap != null) avatar = repository.createRoundedAvatar(context, remoteBitmap);
        }
        if (avatar == null) avatar = defaultAvatar;
        return avatar;
    }

    @Override
    public void onBindViewHolder(GroupHolder vh, final int position) {
        CallerId item = items.get(position);
        vh.nameView.setText(item.getName());
        vh.numberView.setText(item.getNumber());
        vh.nameView.setTypeface(null, Typeface.NORMAL);
        vh.numberView.setTypeface(null, Typeface.NORMAL);
        vh.containerView.setClickable(true);
        vh.containerView.setOnClickListener(this);
        vh.containerView.setTag(vh);
        vh.containerView.setOnKeyListener(this);
        if (!skipFocusListener)//Add listener to containerView only if focus listener is not skipped
            vh.containerView.setOnFocusChangeListener((View v, boolean hasFocus) -> {
                if (hasFocus) {
                    listener.onItemClickWithText(v, position, items.get(position).getNumber());
                } else {
                    listener.onItemClickWithText(v, -1, "");
                }
            });//Focus event listener
        bindItem(vh, item);
        vh.avatarView.setTag(vh);
        vh.avatarView.setOnClickListener(new GroupItemClickListener(this));
    }

    public void setListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the reference only; the RecyclerView is not notified, so rows update after a notify
     * call or rebind.
     */
    public void setItems(List<CallerId> items) {
        this.items = items;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each position is its own view type, so holders are only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent,
                                          int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_list_item, parent, false);
        return new GroupHolder(v);
    }

    @Override
    public void onClick(View view) {
        GroupHolder holder = (GroupHolder) view.getTag();
        // A null tag and an unknown (-1) position are skipped.
        if (holder != null && holder.getAdapterPosition() >= 0) {
            selectedPosition = holder.getAdapterPosition();
            // findContactId returns -1 when no contact matches the number, and the fallback then
            // opens by getName.
            int id = MessageRepository.findContactId(context, (items.get(selectedPosition)).getNumber());
            if (id != -1) {
                CallScreeningUtils.openContact(context, id);
            } else {
                CallScreeningUtils.openContactByNumber(context, (items.get(selectedPosition)).getName());
            }
        }
    }

    /**
     * Acts on key-up only. The call key dials and consumes the event when getNumber holds one
     * dialable number, while "a,b" splits into 2 entries and is left unhandled; any other key
     * returns false.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        GroupHolder holder = (GroupHolder) view.getTag();
        selectedPosition = holder.getAdapterPosition();
        if (selectedPosition < 0)//return if the position is not valid
            return false;
        String number = items.get(selectedPosition).getNumber();
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_CALL:
                    String[] numbers = number.split(",");
                    if (numbers.length == 1 && !CallScreeningUtils.isNonDialable(number)) {//Place call only if it is not a group message
                        CallScreeningUtils.makeCall(context, number);//call if it is a single number
                    } else {
                        return false;
                    }
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    // Inner class to create a ViewHolder
    public class GroupHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView numberView;
        private QuickContactBadge avatarView;
        private LinearLayout containerView;
        private ViewGroup avatarLayout;

        /**
         * Looks up the row's views and, for the first holder built, loads the shared default
         * avatar.
         */
        GroupHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tv_contact_name);
            numberView = v.findViewById(R.id.tv_contact_number);
            avatarView = v.findViewById(R.id.iv_person_image);
            containerView = v.findViewById(R.id.ll_listitem_container);
            avatarView.setOverlay(null);
            avatarLayout = v.findViewById(R.id.avatar_layout);
            if (strangerDrawable == null) {
                strangerDrawable = context.getResources().getDrawable(
                        R.drawable.stranger);
            }
        }
    }
}
