package com.pridanex.scout.callscreening.view;

import android.arch.lifecycle.F;
import android.os.Bundle;
import android.support.v4.app.D;
import android.support.v4.app.k;
import android.support.v7.app.m;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.CallerInfo;
import com.pridanex.scout.callscreening.rules.RuleConfig;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.adapter.ItemClickListener2;
import com.pridanex.scout.callscreening.view.adapter.SwitchListAdapter;
import com.pridanex.scout.callscreening.viewmodel.MainFragmentViewModel;

import java.util.List;

/**
 * Lists incoming or outgoing message settings, chosen by the type argument.
 */
public class RuleListFragment extends k implements ItemClickListener2 {
    private String title = "";
    private int messageType = 0;

    /**
     * Sets the screen title as a side effect; the title is also passed to the rule dialog when it
     * is opened.
     */
    private void populateList(RecyclerView recyclerView) {
        MainFragmentViewModel viewModel = F.a(this).a(MainFragmentViewModel.class);
        List<CallerInfo> listData;
        SwitchListAdapter listAdapter;

        // type 0 shows incoming message settings, any other value outgoing
        if (messageType == 0) {
            title = a(R.string.incoming_message_settings);
            listData = viewModel.getIncomingMessageSettings();
        } else {
            title = a(R.string.outgoing_message_settings);
            listData = viewModel.getOutgoingMessageSettings();
        }

        g().setTitle(title);

        listAdapter = new SwitchListAdapter(listData, g());
        recyclerView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(this);
    }

    /**
     * The type goes in the arguments Bundle, so it is kept when the fragment is recreated; 0 means
     * incoming.
     */
    public static RuleListFragment newInstance(int type) {
        RuleListFragment f = new RuleListFragment();
        Bundle b = new Bundle();

        b.putInt("type", type);
        f.m(b);
        return f;
    }

    @Override
    public void T() {
        super.T();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.data_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(g()));
        recyclerView.setHasFixedSize(true);

        LinearLayout manageListView = view.findViewById(R.id.call_manage_list);
        manageListView.setVisibility(View.GONE);
        TextView screenCall = view.findViewById(R.id.screen_call);
        screenCall.setVisibility(View.GONE);

        if (CallScreeningUtils.shouldShowHomeAsUp(g())) {
            ((m) g()).j().d(true);
        }

        populateList(recyclerView);

        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Any dialog still shown is removed and the change is added to the back stack, so only one
        // "dialog" fragment exists at a time.
        D ft = s().a();
        k prev = s().a("dialog");
        if (prev != null) {
            ft.a(prev);
        }
        ft.a((String) null);

        // Only the first row opens a dialog; tapping the other rows does nothing.
        if (position == 0) {
            RuleSelectionDialog dialogFragment = new RuleSelectionDialog(g(), title, messageType, RuleConfig.RuleKind.MESSAGE_RULE, title);
            dialogFragment.a(ft, "dialog");
        }
    }

    @Override
    public void onItemClickWithText(View view, int position, String text) {

    }

    @Override
    public void b(Menu menu) {
        menu.findItem(R.id.action_about).setVisible(false);
        super.b(menu);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        f(true);
        // This must run before the view is created, because populateList reads messageType; a
        // missing arguments Bundle throws here.
        messageType = l().getInt("type", 0);
    }
}
