/*
 * Shows a list of name and number pairs in a RecyclerView, and can wrap each exact match of a
 * search string in red HTML font tags. setContacts diffs the current list against the new one,
 * swaps the contents in place and sends only the changed rows to the view. A tap on a row goes to
 * the registered listener with the row's adapter position. The highlight flag and query are
 * static, so every instance of this adapter shares them.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.NamePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    private List<NamePair> contacts;
    /**
     * Shared by all instances and read on every bind, so a change affects only rows bound after
     * setHighlight.
     */
    private static boolean highlight = false;
    private static String highlightQuery = " ";
    private ListItemClickListener listener;

    /**
     * The list starts empty rather than null, so setContacts always takes its diffing branch.
     */
    public ContactAdapter(Context context) {
        contacts = new ArrayList<>();
    }

    /**
     * Calls no notify method, so rows already on screen keep their old text until they are bound
     * again.
     */
    public static void setHighlight(boolean highlight, String textToHighlight) {
        ContactAdapter.highlight = highlight;
        ContactAdapter.highlightQuery = textToHighlight;
    }

    public void setListener(ListItemClickListener l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        NamePair contact = contacts.get(position);
        // The replace is exact and case-sensitive and wraps every occurrence. For example, the
        // name "Anna Ann" with query "Ann" becomes "<font color=#FF0000>Ann</font>a <font
        // color=#FF0000>Ann</font>" before Html.fromHtml turns it into a red span.
        if (highlight) {
            Spanned nameValue = Html.fromHtml(contact.getName().replace(highlightQuery, "<font color=#FF0000>" + highlightQuery + "</font>"), Html.FROM_HTML_MODE_LEGACY);
            holder.senderView.setText(nameValue);
            // The number goes through the same HTML wrapping, so a query made of digits is marked
            // inside numbers too.
            Spanned numberValue = Html.fromHtml(contact.getNumber().replace(highlightQuery, "<font color=#FF0000>" + highlightQuery + "</font>"), Html.FROM_HTML_MODE_LEGACY);
            holder.bodyView.setText(numberValue);
        } else {
            holder.senderView.setText(contact.getName());
            holder.bodyView.setText(contact.getNumber());
        }
    }

    /**
     * The diff must be computed before contacts is cleared, because the callback holds this same
     * list as its old list. Clearing first would make every old size and lookup see the new
     * contents.
     */
    public void setContacts(List<NamePair> contactList) {
        if (contacts != null) {
            // calculateDiff runs synchronously on the calling thread and compares each pair
            // through ContactDiffCallback.
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ContactDiffCallback(contacts, contactList));
            contacts.clear();
            contacts.addAll(contactList);
            // Updates are dispatched after the contents are swapped, so getItemCount already
            // returns the new size when the RecyclerView applies the inserts and removals.
            diffResult.dispatchUpdatesTo(this);
        } else {
            // The constructor always sets contacts, so this branch only runs if contacts is null,
            // and then the caller's list is stored without a copy.
            this.contacts = contactList;
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .message_list_item, parent, false);
        return new ContactViewHolder(itemView);
    }

    /**
     * Returns the adapter's own list, so changes made through it reach the view without any
     * notification.
     */
    public List<NamePair> getContacts() {
        return contacts;
    }

    /**
     * Reuses the message list row layout and hides its time field, since a contact has no time to
     * show.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView senderView;
        private TextView bodyView;
        private LinearLayout containerLayout;

        ContactViewHolder(View view) {
            super(view);
            view.findViewById(R.id.tv_sms_received_time).setVisibility(View.GONE);
            senderView = view.findViewById(R.id.tv_sms_from);
            bodyView = view.findViewById(R.id.tv_sms_body);
            containerLayout = view.findViewById(R.id.ll_listitem_container);
            containerLayout.setClickable(true);
            containerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION while a removal is
                        // still pending layout, and that value is passed on unchanged.
                        if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Treats rows as the same item when NamePair.equals holds, and as unchanged when the names
     * match, so a number change alone does not cause a rebind.
     */
    class ContactDiffCallback extends DiffUtil.Callback {

        private final List<NamePair> oldList;
        private final List<NamePair> newList;

        ContactDiffCallback(List<NamePair> oldContactList, List<NamePair> newContactList) {
            this.oldList = oldContactList;
            this.newList = newContactList;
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

            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return Objects.equals(oldList.get(oldItemPosition).getName(),
                    newList.get(newItemPosition).getName());
        }
    }
}
