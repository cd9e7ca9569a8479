/*
 * Main screen: a list of screening settings plus two links that open ManageListFragment for the
 * black list and the white list. Clicking rows 0 to 3 opens the call settings or rule list for
 * that direction, but only when the matching screening flag in MessageRepository is on. Each
 * onResume checks the message-screening flags. If any is on, the device can send SMS and this app
 * is not the default SMS app, it saves the current default package and asks the system to switch,
 * with request code 1, 2 or 3. Settings come from MainFragmentViewModel as LiveData, and
 * refreshSettings reloads them.
 */
package com.pridanex.scout.callscreening.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.adapter.ScreeningSettingsAdapter;
import com.pridanex.scout.callscreening.view.adapter.ListItemClickListener;
import com.pridanex.scout.callscreening.viewmodel.MainFragmentViewModel;

/**
 * Main screen: a recycler view with the main menu choices.
 */
public class MainMenuFragment extends Fragment
        implements ListItemClickListener, View.OnClickListener {
    /**
     * Used only as the log tag for the package names printed in requestDefaultSms.
     */
    public static final String TAG = "com.pridanex.scout.callscreening.view.fa";
    private MainFragmentViewModel viewModel;
    private ScreeningSettingsAdapter adapter;

    /**
     * type becomes the request code for startActivityForResult, so the result reaches the hosting
     * activity: 1 for incoming only, 2 for outgoing only, 3 for both.
     */
    private void requestDefaultSms(Context context, int type) {
        Log.d(TAG, "DefaultSmsPackage: " +
                Telephony.Sms.getDefaultSmsPackage(context));
        Log.d(TAG, "CurrentSmsPackage: " + context.getPackageName());
        MessageRepository repository =
                ((CallScreeningApp) context.getApplicationContext())
                        .getMessageRepository();
        // getDefaultSmsPackage can return null when there is no default app.
        if (!context.getPackageName().equals(
                Telephony.Sms.getDefaultSmsPackage(context))) {
            // Records the current default package, which may be null, in the repository before the
            // switch is requested.
            repository.setDefaultMessagingApp(Telephony.Sms
                    .getDefaultSmsPackage(context));
            // ACTION_CHANGE_DEFAULT with this app's package as EXTRA_PACKAGE_NAME asks the user to
            // confirm this app as the default SMS app.
            final Intent intent = new Intent(
                    Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    context.getPackageName());
            ((CallScreeningActivity) context).startActivityForResult(intent,
                    type);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageRepository repository =
                ((CallScreeningApp) getActivity().getApplicationContext())
                        .getMessageRepository();
        // The both-flags case is checked first so that it yields code 3. For example, incoming on
        // and outgoing off gives code 1; both off sends no request.
        if (repository.isScreeningIncomingMessages() && repository
                .isScreeningOutgoingMessages()) {
            // This repeats the default-package test inside requestDefaultSms and adds the
            // SMS-capability check that only this caller makes.
            if (CallScreeningUtils.isSmsCapable(
                    getActivity().getApplicationContext()) && !getActivity()
                    .getApplicationContext().getPackageName().equals(Telephony
                    .Sms.getDefaultSmsPackage(getActivity().getApplicationContext()))) {
                requestDefaultSms(getActivity(), 3);
            }
        } else if (repository.isScreeningIncomingMessages()) {
            if (CallScreeningUtils.isSmsCapable(
                    getActivity().getApplicationContext()) && !getActivity()
                    .getApplicationContext().getPackageName().equals(Telephony
                    .Sms.getDefaultSmsPackage(getActivity().getApplicationContext()))) {
                requestDefaultSms(getActivity(), 1);
            }
        } else if (repository.isScreeningOutgoingMessages()) {
            if (CallScreeningUtils.isSmsCapable(
                    getActivity().getApplicationContext()) && !getActivity()
                    .getApplicationContext().getPackageName().equals(Telephony
                    .Sms.getDefaultSmsPackage(getActivity().getApplicationContext()))) {
                requestDefaultSms(getActivity(), 2);
            }
        }
        // Redraws the rows on each resume so the switches reflect flags that may have changed
        // while another screen was showing.
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by CallScreeningActivity after a default-SMS result, so the switches show the saved
     * flags.
     */
    void refreshSettings() {
        viewModel.refreshSettings();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.data_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that item changes never resize the RecyclerView itself, so it can skip a full
        // layout pass.
        recyclerView.setHasFixedSize(true);
        adapter = new ScreeningSettingsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Scoped to this fragment, so refreshSettings and the observer below use the same view
        // model instance.
        viewModel = ViewModelProviders.of(this).get(MainFragmentViewModel.class);
        // The observer is tied to the view lifecycle, so recreating the view replaces it.
        viewModel.loadSettings().observe(getViewLifecycleOwner(), settings -> {
            // Each value the LiveData emits replaces the adapter's whole item list.
            adapter.setItems(settings);
        });
        getActivity().setTitle(R.string.app_name);

        adapter.setOnItemClickListener(this);

        // Turns off the up arrow that screens such as GroupParticipantsFragment turn on.
        if (CallScreeningUtils.isTouchDevice(getActivity())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        TextView blackListText = v.findViewById(R.id.manage_black_list);
        blackListText.setOnClickListener(this);

        TextView whiteListText = v.findViewById(R.id.manage_white_list);
        whiteListText.setOnClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(View item, int position) {
        final MessageRepository repository =
                ((CallScreeningApp) getActivity().getApplicationContext())
                        .getMessageRepository();
        // Rows map as follows: 0 is incoming calls, 1 is outgoing calls, 2 is incoming messages
        // and 3 is outgoing messages. A click is ignored when that flag is off, and any other
        // position does nothing.
        switch (position) {
            case 0:
                if (!repository.isScreeningIncomingCalls()) {
                    return;
                }
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = CallSettingsFragment.newInstance(0);
                transaction.replace(R.id.fragment_container, fragment);
                // Adding to the back stack lets the back key return to this menu.
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 1:
                if (!repository.isScreeningOutgoingCalls()) {
                    return;
                }
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragment = CallSettingsFragment.newInstance(1);
                transaction.replace(R.id.fragment_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 2:
                if (!repository.isScreeningIncomingMessages()) {
                    return;
                }
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragment = RuleListFragment.newInstance(0);
                transaction.replace(R.id.fragment_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 3:
                if (!repository.isScreeningOutgoingMessages()) {
                    return;
                }
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragment = RuleListFragment.newInstance(1);
                transaction.replace(R.id.fragment_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    @Override
    public void onItemClickWithText(View item, int position,
                                    String senderNumber) {

    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        Bundle bundle;
        // The "position" argument is 1 for the black list and 0 for the white list, and it is the
        // only difference between the two links.
        if (v.getId() == R.id.manage_black_list) {
            fragment = new ManageListFragment();
            bundle = new Bundle();
            bundle.putInt("position", 1);
            fragment.setArguments(bundle);
        } else if (v.getId() == R.id.manage_white_list) {
            fragment = new ManageListFragment();
            bundle = new Bundle();
            bundle.putInt("position", 0);
            fragment.setArguments(bundle);
        } else return;
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
