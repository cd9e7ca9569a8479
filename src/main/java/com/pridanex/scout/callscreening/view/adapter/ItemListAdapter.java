/*
 * Shows each SettingItem as a row of the item_data layout with only its title, and forwards clicks
 * to a ListItemClickListener. The holder sends clicks from both the row and its title to the same
 * listener, together with the adapter position. onBindViewHolder reads the caller's list by index
 * on every bind.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.SettingItem;

import java.util.List;

/**
 * Read-only list of setting titles with the switch always hidden; the list is held by reference, so
 * changes made by the caller appear only after a notify call.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemHolder> {

    private final List<SettingItem> items;

    /**
     * Optional; clicks are ignored until setOnItemClickListener is called.
     */
    private ListItemClickListener listener;

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final SwitchCompat switchView;

        ItemHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_list);
            switchView = view.findViewById(R.id.setting_sw);
            view.setOnClickListener(this);
            view.setTag(view);
            titleView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION (-1) when the row is no longer bound, and that
            // value is passed on unchanged.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }

    public ItemListAdapter(List<SettingItem> items) {
        super();
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        SettingItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // The item_data layout also carries the switch that the other setting adapters use; here
        // it is hidden on every bind, so recycled rows never show it.
        holder.switchView.setVisibility(View.GONE);
        holder.titleView.setCompoundDrawablePadding(0);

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
