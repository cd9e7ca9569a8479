/*
 * Shows the reply templates from a view model scoped to the activity, so other fragments of the
 * same activity get the same model instance and list. The fragment joins the activity's options
 * menu: it reveals the add and delete items, opens EditMessageFragment for add, and hands delete
 * to the adapter.
 */
package com.pridanex.scout.callscreening.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.view.adapter.PreMessageAdapter;
import com.pridanex.scout.callscreening.viewmodel.PreMessageListViewModel;

/**
 * Lists the stored reply templates. The activity menu adds a template; without a touch screen it
 * also deletes the focused one (touch screens delete through the adapter's action mode). Hosted by
 * SendSMSActivity, which the adapter needs.
 */
public class PresetFragment extends Fragment {
    private PreMessageAdapter adapter;

    public PresetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preset_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_template_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PreMessageAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Each list the LiveData emits replaces the adapter's items. The observer is tied to the
        // fragment's lifecycle, so it stops when the fragment is destroyed.
        ViewModelProviders.of(getActivity()).get(PreMessageListViewModel.class).getPreMessages()
                .observe(this, templates -> adapter.setItems(templates));
        // Without this call, the two menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null for an id the menu lacks, so the activity's menu must contain both
        // items or setVisible throws.
        menu.findItem(R.id.add_new_msg_template).setVisible(true);
        menu.findItem(R.id.delete_msg_template).setVisible(!getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_new_msg_template) {
            new EditMessageFragment().show(getFragmentManager(), "dialog");
            return true;
        } else if (item.getItemId() == R.id.delete_msg_template) {
            // Nothing is removed when the adapter has no pending item, but the click still counts
            // as handled.
            if (adapter.getPendingItem() != null) {
                adapter.removePendingItem();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
