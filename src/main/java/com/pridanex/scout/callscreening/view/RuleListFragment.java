/*
 * Lists either the incoming or the outgoing message settings in a RecyclerView, chosen by the
 * "type" argument that newInstance stores. onCreate reads that argument, and onCreateView sets up
 * the list and calls populateList. populateList also sets the activity title and keeps it in the
 * title field. onItemClick later passes that title to the RuleSelectionDialog it opens for the
 * first row. The main_fragment layout is reused with its manage-list and screen-call views hidden.
 */
package com.pridanex.scout.callscreening.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.SettingItem;
import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.adapter.ListItemClickListener;
import com.pridanex.scout.callscreening.view.adapter.SwitchListAdapter;
import com.pridanex.scout.callscreening.viewmodel.MainFragmentViewModel;

import java.util.List;

public class RuleListFragment extends Fragment implements ListItemClickListener {
    /**
     * Set by populateList; onItemClick passes it to the dialog both as title and as last argument,
     * so it stays empty until the view has been created.
     */
    private String title = "";
    /**
     * 0 selects incoming message settings, any other value outgoing; onCreate reads it from the
     * arguments and defaults to 0 when the key is absent.
     */
    private int messageType = 0;

    private void populateList(RecyclerView recyclerView) {
        // Scoped to this fragment, so each instance gets its own view model.
        MainFragmentViewModel viewModel = ViewModelProviders.of(this).get(MainFragmentViewModel.class);
        List<SettingItem> listData;
        SwitchListAdapter listAdapter;

        // type 0 shows incoming message settings, any other value outgoing
        if (messageType == 0) {
            title = getString(R.string.incoming_message_settings);
            listData = viewModel.getMessageSettings();
        } else {
            title = getString(R.string.outgoing_message_settings);
            listData = viewModel.getOutgoingMessageSettings();
        }

        getActivity().setTitle(title);

        listAdapter = new SwitchListAdapter(listData, getActivity());
        recyclerView.setAdapter(listAdapter);
        // Row clicks come back to onItemClick on this fragment.
        listAdapter.setOnItemClickListener(this);
    }

    public static RuleListFragment newInstance(int type) {
        RuleListFragment f = new RuleListFragment();
        Bundle b = new Bundle();

        b.putInt("type", type);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.data_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        LinearLayout manageListView = view.findViewById(R.id.call_manage_list);
        manageListView.setVisibility(View.GONE);
        TextView screenCall = view.findViewById(R.id.screen_call);
        screenCall.setVisibility(View.GONE);

        // The up arrow is enabled only on touch devices; the cast assumes the host is an
        // AppCompatActivity with a support action bar.
        if (CallScreeningUtils.isTouchDevice(getActivity())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        populateList(recyclerView);

        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Any fragment already tagged "dialog" is removed in the same transaction, so at most one
        // such dialog is shown; show() commits the transaction, so rows other than position 0 open
        // nothing.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        if (position == 0) {
            RuleSelectionDialog dialogFragment = new RuleSelectionDialog(getActivity(), title, messageType, CallScreeningConstants.RuleKind.MESSAGE_RULE, title);
            dialogFragment.show(ft, "dialog");
        }
    }

    @Override
    public void onItemClickWithText(View view, int position, String text) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the about entry on this screen; the framework calls this only because onCreate
        // enables setHasOptionsMenu.
        menu.findItem(R.id.action_about).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments must be non-null here; newInstance always sets the arguments.
        messageType = getArguments().getInt("type", 0);
    }
}
