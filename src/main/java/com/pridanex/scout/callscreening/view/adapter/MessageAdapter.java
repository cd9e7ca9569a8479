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

/**
 * Adapter for name/number pairs. The highlight flag and query are static, so setHighlight changes
 * every instance of this adapter at once.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private List<NamePair> messages;
    private static boolean highlight = false;
    private static String highlightQuery = " ";
    private ListItemClickListener listener;

    public MessageAdapter(Context context) {
        messages = new ArrayList<>();
    }

    /**
     * The query is spliced into HTML as is. Any markup characters in it, or in the name or number,
     * are read as HTML when the row is bound.
     */
    public static void setHighlight(boolean b, String textToHighlight) {
        MessageAdapter.highlight = b;
        MessageAdapter.highlightQuery = textToHighlight;
    }

    public void setListener(ListItemClickListener l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        NamePair message = messages.get(position);
        if (highlight) {
            // Every exact, case-sensitive occurrence of the query is wrapped in red font tags. A
            // query that does not occur leaves the text unchanged apart from HTML parsing.
            Spanned nameValue = Html.fromHtml(message.getName().replace(highlightQuery, "<font color=#FF0000>" + highlightQuery + "</font>"), Html.FROM_HTML_MODE_LEGACY);
            holder.senderView.setText(nameValue);
            Spanned addressvalue = Html.fromHtml(message.getNumber().replace(highlightQuery, "<font color=#FF0000>" + highlightQuery + "</font>"), Html.FROM_HTML_MODE_LEGACY);
            holder.bodyView.setText(addressvalue);
        } else {
            holder.senderView.setText(message.getName());
            holder.bodyView.setText(message.getNumber());
        }
    }

    /**
     * The diff must be computed before messages is cleared, because the callback holds this same
     * list as its old list. Clearing first would make every old size and lookup see the new
     * contents.
     */
    public void setMessages(List<NamePair> messageList) {
        if (messages != null) {
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MessageDiffCallback(messages, messageList));
            messages.clear();
            messages.addAll(messageList);
            diffResult.dispatchUpdatesTo(this);
        } else {
            // The constructor always sets messages, so this branch only runs if messages is null,
            // and then the caller's list is stored without a copy.
            this.messages = messageList;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .message_list_item, parent, false);
        return new MessageViewHolder(itemView);
    }

    public List<NamePair> getMessages() {
        return messages;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView senderView;
        private TextView bodyView;
        private LinearLayout containerLayout;

        MessageViewHolder(View view) {
            super(view);
            // Rows in this list never show a received time, so the time view is hidden once, when
            // the holder is created.
            view.findViewById(R.id.tv_sms_received_time).setVisibility(View.GONE);
            senderView = view.findViewById(R.id.tv_sms_from);
            bodyView = view.findViewById(R.id.tv_sms_body);
            containerLayout = view.findViewById(R.id.ll_listitem_container);
            containerLayout.setClickable(true);
            containerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                        if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    class MessageDiffCallback extends DiffUtil.Callback {

        private final List<NamePair> oldList;
        private final List<NamePair> newList;

        MessageDiffCallback(List<NamePair> oldMsgList, List<NamePair> newMsgList) {
            this.oldList = oldMsgList;
            this.newList = newMsgList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        /**
         * Identity is full equals on NamePair, while content sameness below compares names only. A
         * changed number with the same name is treated as a new item, not a content change.
         */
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
