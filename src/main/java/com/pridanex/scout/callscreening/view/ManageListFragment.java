package com.pridanex.scout.callscreening.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.adapter.NumberListAdapter;
import com.pridanex.scout.callscreening.viewmodel.ManageListViewModel;

/**
 * Fragment which shows one of the manage lists, chosen by the "position" argument.
 */
public class ManageListFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Shows one manage list. The position argument read in onCreate picks the list, its title and its
     * summary.
     */
    private FloatingActionButton addContactButton;
    private NumberListAdapter adapter;
    private boolean isTouchDevice;
    /**
     * Stays 0 until onCreate reads the arguments, so onCreate must run before onCreateView.
     */
    private int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.contact_fragment, container, false);
        RecyclerView numberListView = rootView.findViewById(R.id.recycler_view);

        numberListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        numberListView.setHasFixedSize(true);
        numberListView.setVisibility(View.VISIBLE);
        // The adapter takes the position at creation time, so a later change to position does not
        // reach it.
        adapter = new NumberListAdapter(position, getActivity());
        numberListView.setAdapter(adapter);

        ManageListViewModel listViewModel = ViewModelProviders.of(this).get(ManageListViewModel.class);
        // Observed with this fragment as owner. The adapter receives each new list that loadList
        // emits for this position.
        listViewModel.loadList(position).observe(this, numberList -> adapter.setNumbers(numberList));

        TextView info = rootView.findViewById(R.id.phone_blacklist);

        addContactButton = rootView.findViewById(R.id.btn_add_contact);
        info.setText(listViewModel.getSummary(position));

        getActivity().setTitle(listViewModel.getTitle(position));


        // Touch devices get the floating add button. Other devices hide it and use the add_number
        // menu item instead.
        isTouchDevice = CallScreeningUtils.isTouchDevice(getActivity());
        if (isTouchDevice) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            addContactButton.setOnClickListener(this);
        } else {
            addContactButton.hide();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_contact_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Exactly one add entry point is visible: the menu item only when the button is not used.
     * About is always hidden.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isTouchDevice) {
            menu.findItem(R.id.add_number).setVisible(false);
        } else {
            menu.findItem(R.id.add_number).setVisible(true);
        }
        menu.findItem(R.id.action_about).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_number) {
            openAddDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == addContactButton) {
            openAddDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            position = bundle.getInt("position", 0);
        }
        // Turns on the options menu so add_number can appear.
        setHasOptionsMenu(true);
    }

    private void openAddDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        AddContactDialogFragment newFragment = new AddContactDialogFragment();
        Bundle args = new Bundle();
        // Passes the position so the dialog adds to the same list this fragment shows.
        args.putInt("position", position);
        newFragment.setArguments(args);
        newFragment.show(ft, "");
    }
}
