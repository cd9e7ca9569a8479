package com.pridanex.scout.callscreening.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.model.SettingItem;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.adapter.ListItemClickListener;
import com.pridanex.scout.callscreening.view.adapter.ItemListAdapter;
import com.pridanex.scout.callscreening.viewmodel.MainFragmentViewModel;

import java.util.List;

/**
 * Lists incoming (type 0: call rule and voice mail rule) or outgoing (type 1: call rule) call
 * settings; a row opens the rule dialog.
 */
public class CallSettingsFragment extends Fragment implements ListItemClickListener {
    private String title = "";
    private int callType = 0;
    private List<SettingItem> listData;

    public static CallSettingsFragment newInstance(int type) {
        CallSettingsFragment f = new CallSettingsFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        callType = getArguments().getInt("type", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.data_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        view.findViewById(R.id.call_manage_list).setVisibility(View.GONE);
        view.findViewById(R.id.screen_call).setVisibility(View.GONE);

        if (CallScreeningUtils.isTouchDevice(getActivity())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        MainFragmentViewModel viewModel = ViewModelProviders.of(this).get(MainFragmentViewModel.class);
        if (callType == 0) {
            title = getString(R.string.incoming_call_settings);
            listData = viewModel.getCallSettings();
        } else {
            title = getString(R.string.outgoing_call_settings);
            listData = viewModel.getOutgoingCallSettings();
        }
        getActivity().setTitle(title);

        ItemListAdapter listAdapter = new ItemListAdapter(listData);
        recyclerView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position < 0) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Row 0 is the call rule; row 1 (incoming only) the voice mail rule.
        CallScreeningConstants.RuleKind kind = position == 0
                ? CallScreeningConstants.RuleKind.CALL_RULE : CallScreeningConstants.RuleKind.VOICE_MAIL_RULE;
        new RuleSelectionDialog(getActivity(), listData.get(position).getTitle(), callType, kind, title)
                .show(ft, "dialog");
    }

    @Override
    public void onItemClickWithText(View view, int position, String text) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_about).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
