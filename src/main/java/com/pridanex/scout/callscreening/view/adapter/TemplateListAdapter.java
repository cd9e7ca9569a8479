/*
 * Lists MessageTemplates, forwards taps to a ListItemClickListener and lets a long press select a
 * template for deletion. A long press records the template in selectedTemplates, hides
 * SendSMSActivity's toolbar and starts TemplateActionModeCallback. That callback deletes through
 * TemplatePickerDialog and, on exit, resets actionMode and the selection. refresh then redraws the
 * rows so the selected one shows red. setTemplates diffs each new list against the held one.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.MessageTemplate;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

import java.util.ArrayList;
import java.util.List;

public class TemplateListAdapter extends RecyclerView.Adapter<TemplateListAdapter.TemplateHolder> {

    private List<MessageTemplate> templates;
    private Context context;
    private ListItemClickListener listener;

    /**
     * The template most recently selected by long press; it stays set after the action mode ends.
     */
    MessageTemplate template;
    /**
     * Non-null while an action mode is running; onLongClick refuses to start another until the
     * callback sets it back to null.
     */
    ActionMode actionMode;
    private ActionMode.Callback actionModeCallback = new TemplateActionModeCallback(this);
    /**
     * Package-visible so the callback can read and clear it; onLongClick adds to it only while
     * actionMode is null.
     */
    List<MessageTemplate> selectedTemplates = new ArrayList<>();


    public final class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView titleView;
        private final RelativeLayout headerLayout;

        TemplateHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.text_view_template);
            headerLayout = view.findViewById(R.id.rl_header);
            titleView.setOnClickListener(this);
            headerLayout.setOnClickListener(this);
            titleView.setOnLongClickListener(this);
        }

        /**
         * Selects the template and starts the action mode that offers delete.
         */
        @Override
        public boolean onLongClick(View v) {
            // A stale row (NO_POSITION, -1) or a running mode leaves the long press unconsumed by
            // returning false.
            if (actionMode != null || getAdapterPosition() < 0) {
                return false;
            }
            template = templates.get(getAdapterPosition());
            selectedTemplates.add(template);
            SendSMSActivity.toolbar.setVisibility(View.GONE);
            // The context must be an AppCompatActivity; the returned mode is kept so that further
            // long presses are blocked.
            actionMode = ((AppCompatActivity) context).startSupportActionMode(actionModeCallback);
            refresh();
            return true;
        }

        @Override
        public void onClick(View v) {
            // Taps on the title and on the header both arrive here; the position may be
            // NO_POSITION (-1) for a row that is no longer bound.
            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }
    }

    public TemplateListAdapter(Context context) {
        super();
        templates = new ArrayList<>();
        this.context = context;
    }

    public void setOnItemClickListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        MessageTemplate item = templates.get(position);
        holder.titleView.setText(item.getText());
        // Relies on MessageTemplate.equals to match selected items against the rows.
        if (selectedTemplates.contains(templates.get(position))){
            holder.headerLayout.setBackground(ContextCompat.getDrawable(context, R.color.pridanexRed));
        } else {
            holder.headerLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.focus_background));
        }


    }

    public void setTemplates(List<MessageTemplate> newTemplates) {
        if (templates != null) {
            // The callback holds the same list object that is cleared next, so the diff must be
            // computed first; afterwards the old list would look empty.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(templates, newTemplates));
            templates.clear();
            // The elements are copied in, so the caller's list is not kept.
            templates.addAll(newTemplates);
            result.dispatchUpdatesTo(this);
        } else {
            templates = newTemplates;
        }
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premessage_list, parent, false);
        return new TemplateHolder(view);
    }

    public List<MessageTemplate> getTemplates(){
        // Returns the live list; changes made through it show only after refresh or another notify
        // call.
        return this.templates;
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    class DiffCallback extends DiffUtil.Callback {

        private final List<MessageTemplate> oldTemplates;
        private final List<MessageTemplate> newTemplates;

        DiffCallback(List<MessageTemplate> oldTemplates, List<MessageTemplate> newTemplates) {
            this.oldTemplates = oldTemplates;
            this.newTemplates = newTemplates;
        }

        @Override
        public int getNewListSize() {
            return newTemplates.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity comes from MessageTemplate.equals, so a row counts as kept or moved only
            // when equals matches.
            return oldTemplates.get(oldItemPosition).equals(newTemplates.get(newItemPosition));
        }

        @Override
        public int getOldListSize() {
            return oldTemplates.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            String oldObject = oldTemplates.get(oldItemPosition).getText();
            String newObject = newTemplates.get(newItemPosition).getText();
            // Texts that differ only in case count as unchanged content, so such an edit does not
            // redraw the row.
            return oldObject.equalsIgnoreCase(newObject);
        }
    }
}
