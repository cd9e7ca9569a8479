/*
 * Shows message threads as rows with a title, a preview body, a formatted time and either one
 * avatar or a mosaic of up to four, and opens a ConversationFragment when a row is tapped. Each
 * bind splits the thread's getName value on commas. One address binds the row's own badge; several
 * inflate a 2-, 3- or 4-tile layout whose tiles are filled through per-address repository lookups.
 * bindAvatar chooses between a loaded photo, a placeholder and a letter avatar from AvatarFactory.
 * setHighlight sets a search term shared by every instance, and setThreads diffs each new list
 * against the held one.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.pridanex.scout.callscreening.util.DateFormatter;
import com.pridanex.scout.callscreening.view.ConversationFragment;
import com.pridanex.scout.callscreening.view.LetterTileDrawable;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MessageThreadAdapter extends RecyclerView.Adapter<MessageThreadAdapter.ThreadHolder> implements View.OnClickListener {

    /**
     * Must be a SendSMSActivity, since onClick casts it to reach the fragment manager.
     */
    private Context context;
    /**
     * The placeholder drawables are static: the first holder created loads them, and all instances
     * share them afterwards.
     */
    private static Drawable strangerPlaceholder;
    private static Drawable selectedPlaceholder;
    private static Drawable groupPlaceholder;
    private List<ContactDetails> threads;
    /**
     * Scratch result of the latest bindAvatar call.
     */
    private Drawable currentAvatar;
    private int clickedPosition;
    /**
     * Static, so a highlight set through setHighlight applies to every instance at its next bind.
     */
    private static boolean highlighted;
    private static String highlightText = "";
    private MessageRepository repository;


    public class ThreadHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView titleView;
        private TextView bodyView;
        private LinearLayout containerView;
        private QuickContactBadge avatarBadge;
        private ViewGroup avatarLayout;

        ThreadHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_sms_from);
            bodyView = view.findViewById(R.id.tv_sms_body);
            timeView = view.findViewById(R.id.tv_sms_received_time);
            containerView = view.findViewById(R.id.ll_listitem_container);
            avatarBadge = view.findViewById(R.id.iv_person_image);
            // Removes the badge's overlay; bindAvatar also clears it on each bind.
            avatarBadge.setOverlay(null);
            avatarLayout = view.findViewById(R.id.avatar_layout);

            if (strangerPlaceholder == null) {
                strangerPlaceholder = context.getResources().getDrawable(R.drawable.stranger);
            }
            if (selectedPlaceholder == null) {
                selectedPlaceholder = context.getResources().getDrawable(R.drawable.selected);
            }
            if (groupPlaceholder == null) {
                groupPlaceholder = context.getResources().getDrawable(R.drawable.stranger_group);
            }
        }


    }

    public MessageThreadAdapter(Context context) {
        super();
        this.context = context;
        this.threads = new ArrayList<>();
        // The application must be a CallScreeningApp; any other type fails this cast.
        repository = ((CallScreeningApp) (context.getApplicationContext())).getMessageRepository();
    }

    // Group threads show a mosaic of up to four participant avatars
    private void addGroupAvatars(ViewGroup layout, String[] addresses, ContactDetails thread) {
        // Caps the mosaic at four tiles; with six addresses, size is 4 and only the first four
        // addresses get a tile.
        int size = (addresses.length > 4) ? 4 : addresses.length;

        int layoutId = 0;
        switch (size) {
            case 4:
                layoutId = R.layout.group_chat_4_layout;
                break;
            case 3:
                layoutId = R.layout.group_chat_3_layout;
                break;
            case 2:
                layoutId = R.layout.group_chat_2_layout;
                break;
            default:
                break;
        }
        // A size below 2 leaves layoutId at 0, so nothing is added; bindThreadAvatars only calls
        // this with two or more addresses.
        if (layoutId != 0) {
            ViewGroup mosaicLayout = (ViewGroup) LayoutInflater
                    .from(context)
                    .inflate(layoutId, layout, false);
            // The loop count comes from the inflated layout's children, which must all be
            // QuickContactBadge views, and addresses[i] is read for each of them.
            for (int i = 0; i < mosaicLayout.getChildCount(); i++) {

                // Each tile gets a ContactDetails copied from the thread, but with this address
                // and with its display names and photo URIs looked up in the repository.
                ContactDetails contact = new ContactDetails(thread.getLabel(),
                        repository.getContactDisplayNames(addresses[i]),
                        addresses[i],
                        thread.getPhoto(),
                        thread.getCompany(),
                        thread.getEmail(),
                        thread.getNote(),
                        thread.getAddress(),
                        repository.getContactPhotoUris(addresses[i]));

                bindAvatar((QuickContactBadge) mosaicLayout.getChildAt(i),
                        contact, true);
            }
            // attachToRoot was false at inflation, so the mosaic is added here explicitly.
            layout.addView(mosaicLayout);
        }
    }

    private void bindAvatar(QuickContactBadge avatar, ContactDetails contact, boolean isGroupBadge) {
        avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        avatar.setOverlay(null);

        Drawable placeholder;
        // Group tiles fall back to the group placeholder, and single avatars to the stranger one.
        if (isGroupBadge) {
            placeholder = groupPlaceholder;
        } else {
            placeholder = strangerPlaceholder;
        }
        if (contact == null) {
            currentAvatar = selectedPlaceholder;
            avatar.setBackgroundResource(R.drawable.selected_icon_background);
        } else {
            // getId is the value resolveAvatar treats as the photo URI.
            currentAvatar = resolveAvatar(context, placeholder, contact.getId());
            if (!MessageRepository.isUnknownContact(context, contact.getName())) {
                // A known contact whose photo loaded is shown cropped with no background, so a
                // resolved rounded photo skips both letter-avatar branches.
                if (!currentAvatar.equals(placeholder)) {
                    avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    avatar.setBackground(null);
                } else if (!LetterTileDrawable.startsWithLetter(repository.nullIfEmpty(contact.getNumber()))) {
                    avatar.setBackground(AvatarFactory.createAvatar(context, contact));
                } else {
                    currentAvatar = AvatarFactory.createAvatar(context, contact);
                }
            } else if (!LetterTileDrawable.startsWithLetter(repository.nullIfEmpty(contact.getNumber()))) {
                // For unknown contacts the same letter-avatar choice is made whether or not a
                // photo loaded.
                avatar.setBackground(AvatarFactory.createAvatar(context, contact));
            } else {
                currentAvatar = AvatarFactory.createAvatar(context, contact);
            }
        }
        avatar.setImageDrawable(currentAvatar);
        avatar.setVisibility(View.VISIBLE);
    }

    private void bindThreadAvatars(ThreadHolder holder, ContactDetails thread) {
        // Clears the previous mosaic or badge, because recycled holders keep their old children.
        holder.avatarLayout.removeAllViews();
        holder.avatarLayout.setBackgroundResource(0);

        // Only the whole string is trimmed, so "a, b" yields "a" and " b"; an empty name still
        // yields one element and takes the single-avatar path.
        String[] addresses = thread.getName().trim().split(",");
        if (addresses.length == 1) {
            bindAvatar(holder.avatarBadge, thread, false);
            holder.avatarLayout.addView(holder.avatarBadge);
        } else {
            addGroupAvatars(holder.avatarLayout, addresses, thread);
        }
    }

    public static void setHighlight(boolean highlight, String text) {
        highlighted = highlight;
        highlightText = text;
    }

    public Bitmap loadBitmap(String photoUri) {
        Bitmap bitmap = null;
        Uri imageUri = Uri.parse(photoUri);
        try {
            // A synchronous read through the content resolver; an IOException is logged and null
            // is returned.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public synchronized Drawable resolveAvatar(Context context, Drawable placeholder, String photoUri) {
        Bitmap avatar = null;
        Drawable drawable = null;
        // An empty URI skips loading; a null one would throw here.
        if (!photoUri.equals("")) {
            avatar = loadBitmap(photoUri);
            if (avatar != null) {
                drawable = repository.createRoundedAvatar(context, avatar);
            }
        }
        // A load failure or an empty URI ends with the placeholder itself, which bindAvatar
        // compares against to tell a real photo from a fallback.
        if (drawable == null) drawable = placeholder;
        return drawable;
    }

    @Override
    public void onBindViewHolder(ThreadHolder holder, int position) {
        ContactDetails item = threads.get(position);
        // getEmail must hold a decimal long; any other text makes parseLong throw.
        String dateString = DateFormatter.formatTimestamp(Long.parseLong(item.getEmail()),
                context.getApplicationContext()).toString();
        holder.timeView.setText(dateString);
        if (highlighted) {
            // Both the text and the term are escaped before the case-sensitive replace of every
            // match, so markup in either shows as text: the title "Ann & Bob" with the term "&"
            // becomes "Ann <font color=#FF0000>&amp;</font> Bob".
            holder.titleView.setText(Html.fromHtml(Html.escapeHtml(item.getNumber()).replace(Html.escapeHtml(highlightText), "<font color=#FF0000>" + Html.escapeHtml(highlightText) + "</font>")
                    , Html.FROM_HTML_MODE_LEGACY));
            holder.bodyView.setText(Html.fromHtml(Html.escapeHtml(item.getPhoto()).replace(Html.escapeHtml(highlightText), "<font color=#FF0000>" + Html.escapeHtml(highlightText) + "</font>")
                    , Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.titleView.setText(item.getNumber());
            holder.bodyView.setText(item.getPhoto());
        }
        // The holder is stored as the tag so that the adapter's single onClick can recover it and
        // its position.
        holder.containerView.setOnClickListener(this);
        holder.containerView.setTag(holder);
        bindThreadAvatars(holder, item);
    }

    public void setThreads(List<ContactDetails> newList) {
        if (threads != null) {
            // The diff must be computed first, because the callback holds the same list object
            // that clear empties next.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(threads, newList));
            threads.clear();
            // The new elements are copied in; the caller's list is not kept.
            threads.addAll(newList);
            result.dispatchUpdatesTo(this);
        } else {
            threads = newList;
        }
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }

    @Override
    public ThreadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
        return new ThreadHolder(view);
    }

    @Override
    public void onClick(View v) {
        ThreadHolder holder = (ThreadHolder) v.getTag();
        // Is NO_POSITION (-1) if the row is detached or the list was just emptied by a click.
        clickedPosition = holder.getAdapterPosition();
        if (clickedPosition < 0) return;
        Bundle bundle = new Bundle();
        // getCompany supplies the thread id and getName the comma-separated addresses passed to
        // the conversation.
        bundle.putString("thread_id", threads.get(clickedPosition).getCompany());
        bundle.putString("sender_number", threads.get(clickedPosition).getName());
        bundle.putString("sender_name", repository.getContactDisplayNames(threads.get(clickedPosition).getName()));
        bundle.putString("sender_photo", repository.getContactPhotoUris(threads.get(clickedPosition).getName()));
        Fragment newFragment = new ConversationFragment();
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = ((SendSMSActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_message_view_container, newFragment, "ConversationFragment");
        // Pressing back returns from the conversation to this list.
        transaction.addToBackStack(null);
        transaction.commit();
        // The list is emptied and notified, so the next setThreads diffs against an empty list.
        threads.clear();
        notifyDataSetChanged();

    }

    class DiffCallback extends DiffUtil.Callback {

        private final List<ContactDetails> oldThreads;
        private final List<ContactDetails> newThreads;

        DiffCallback(List<ContactDetails> oldThreads, List<ContactDetails> newThreads) {
            this.oldThreads = oldThreads;
            this.newThreads = newThreads;
        }

        @Override
        public int getNewListSize() {
            return newThreads.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity relies on ContactDetails.equals.
            return oldThreads.get(oldItemPosition).equals(newThreads.get(newItemPosition));
        }

        @Override
        public int getOldListSize() {
            return oldThreads.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Object oldObject = oldThreads.get(oldItemPosition).getEmail();
            Object newObject = newThreads.get(newItemPosition).getEmail();
            // Contents compare only getEmail, the value bound as the row time, so other changes to
            // an identical item are not redrawn.
            return Objects.equals(oldObject, newObject);
        }
    }
}
