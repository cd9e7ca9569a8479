/*
 * Builds an AlertDialog around a list of the reply templates, fed by this dialog's own view model.
 * Each build replaces the static listener with one bound to this instance: a selection goes on to
 * the hosting activity and closes the dialog, and a delete goes to the view model. Row taps reach
 * onItemClick through the adapter and are routed through that same static listener.
 */
package com.pridanex.scout.callscreening.view;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.MessageTemplate;
import com.pridanex.scout.callscreening.view.adapter.ListItemClickListener;
import com.pridanex.scout.callscreening.view.adapter.TemplateListAdapter;
import com.pridanex.scout.callscreening.viewmodel.PreMessageListViewModel;

/**
 * Lists the reply templates; a tap hands the text to the activity, a long press on a row lets
 * the template be deleted.
 */
public class TemplatePickerDialog extends AppCompatDialogFragment
        implements ListItemClickListener {
    /**
     * The picker on screen, which the template list's action mode deletes through.
     */
    public static TemplateSelectListener listener;
    private TemplateListAdapter adapter;
    private PreMessageListViewModel viewModel;

    /**
     * onTemplateDelete has an empty default, so an implementer only needs onTemplateSelected.
     */
    public interface TemplateSelectListener {
        void onTemplateSelected(String template);

        default void onTemplateDelete(MessageTemplate template) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.template_picker_dialog, null);
        RecyclerView list = layout.findViewById(R.id.rv_templates);
        adapter = new TemplateListAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        viewModel = ViewModelProviders.of(this).get(PreMessageListViewModel.class);
        viewModel.getPreMessages().observe(this, templates -> adapter.setTemplates(templates));
        // The anonymous listener captures this dialog's view model and activity, so it must be
        // rebuilt for each new dialog.
        listener = new TemplateSelectListener() {
            @Override
            public void onTemplateSelected(String template) {
                ((TemplateSelectListener) getActivity()).onTemplateSelected(template);
                // The hosting activity must implement TemplateSelectListener, or the cast above
                // throws before the dismiss is reached.
                dismiss();
            }

            @Override
            public void onTemplateDelete(MessageTemplate template) {
                if (template != null) {
                    viewModel.removePreMessage(template);
                }
            }
        };
        // No buttons are set, so the dialog closes on a selection, back or an outside tap.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_insert_template)
                .setView(layout)
                .create();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Guards against a position of -1, or one past the end of a list that changed since the
        // tap.
        if (position >= 0 && position < adapter.getTemplates().size()) {
            listener.onTemplateSelected(adapter.getTemplates().get(position).getText());
        }
    }

    @Override
    public void onItemClickWithText(View view, int position, String title) {
    }
}
