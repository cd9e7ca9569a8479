/*
 * Lists SettingItems with a switch on every row but the first, and binds the switch in row 1 to
 * the value written by setCarrierMessageAllowed in the MessageRepository. The list is held by
 * reference, so the listener's setEnabled on item 1 and the caller work on the same objects.
 * Clicks on the row or its title go to the ListItemClickListener with the adapter position.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.SettingItem;
import com.pridanex.scout.callscreening.repository.MessageRepository;

import java.util.List;

public class SwitchListAdapter extends RecyclerView.Adapter<SwitchListAdapter.ItemHolder> {

    /**
     * Shared with the caller; getItemCount and each bind read it live, so outside changes need a
     * notify call.
     */
    private final List<SettingItem> items;
    private ListItemClickListener listener;
    private Context context;

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final SwitchCompat switchView;

        ItemHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_list);
            switchView = view.findViewById(R.id.setting_sw);
            // Fires on every checked change, including setChecked during binding, so a rebind of
            // row 1 writes its stored value back to the repository; that value is kept in step
            // with the switch below.
            switchView.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // Rows other than 1 write nothing, even though their switches are shown.
                if (getAdapterPosition() == 1) {
                    MessageRepository messageRepository = ((CallScreeningApp) (context.getApplicationContext())).getMessageRepository();
                    messageRepository.setCarrierMessageAllowed(isChecked);
                    items.get(1).setEnabled(isChecked);
                }
            });

            view.setOnClickListener(this);
            view.setTag(view);
            titleView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // The position is NO_POSITION (-1) for a row that is no longer bound.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * The context's application must be a CallScreeningApp, since the row 1 listener casts it to
     * reach the repository.
     */
    public SwitchListAdapter(List<SettingItem> items, Context context) {
        super();
        this.items = items;
        this.context = context;

    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        SettingItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.titleView.setCompoundDrawablePadding(0);
        // Row 0 is shown as a plain entry; every other row shows a switch reflecting getEnabled.
        if (position == 0) {
            holder.switchView.setVisibility(View.GONE);
        } else {
            holder.switchView.setVisibility(View.VISIBLE);
            holder.switchView.setChecked(item.getEnabled());
            // Rows with a switch take the title out of focus order; row 0 leaves the holder's
            // focusable flag as it was.
            holder.titleView.setFocusable(false);
        }


    }

    public void setOnItemClickListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_data, viewGroup, false);
        return new ItemHolder(view);
    }

}
