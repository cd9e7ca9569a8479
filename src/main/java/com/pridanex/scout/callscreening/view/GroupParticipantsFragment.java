/*
 * Lists the participants of a group conversation, one row per number in a comma-separated string,
 * with each contact's name and photo looked up in MessageRepository. onCreate fetches the
 * repository first, because onCreateView uses it: it stores the "sender_number" argument in the
 * static senderNumber and builds the rows from it. refresh rebuilds the rows from the same static
 * string. On devices without a touch screen, the number from a row click decides which contact
 * menu item shows: add for an unknown number, view for a known one.
 */
package com.pridanex.scout.callscreening.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.CallerId;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.adapter.GroupAdapter;
import com.pridanex.scout.callscreening.view.adapter.ListItemClickListener;
import com.pridanex.scout.callscreening.view.adapter.Refreshable;

import java.util.ArrayList;
import java.util.List;

public class GroupParticipantsFragment extends Fragment
        implements ListItemClickListener, Refreshable {
    private RecyclerView recyclerView;
    /**
     * Computed in onCreateView; it decides both the action bar styling and whether row clicks
     * record a number.
     */
    private boolean isTouchDevice = false;
    private GroupAdapter adapter;
    private MessageRepository repository;
    /**
     * Empty means no row is chosen yet, and then onPrepareOptionsMenu hides both contact items.
     */
    private String selectedNumber = "";
    /**
     * Static, so it is shared by every instance and outlives the fragment; each onCreateView
     * overwrites it before building rows.
     */
    public static String senderNumber = "";

    private List<CallerId> getParticipants() {
        List<CallerId> participants = new ArrayList<>();
        // String.split drops trailing empty entries but keeps inner ones. For example, "111,222,"
        // gives two rows, "111,,222" gives three, and an empty string gives one row with an empty
        // number.
        String[] numbers = senderNumber.split(",");
        for (int i = 0; i < numbers.length; i++) {
            // Each number costs two repository lookups, one for the display name and one for the
            // photo URI.
            String name = repository.getContactDisplayNames(numbers[i]);
            String photoUri = repository.getContactPhotoUris(numbers[i]);
            CallerId caller = new CallerId(name, numbers[i], photoUri);
            participants.add(caller);
        }
        return participants;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are cleared with the view, which is why onResume and refresh check adapter for null
        // first.
        recyclerView = null;
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_participant_fragment, container,
                false);

        recyclerView = view.findViewById(R.id.group_participants_list);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // senderNumber has to be set here, before getParticipants runs below, since that
            // method reads it.
            senderNumber = bundle.getString("sender_number");
        } else {
            // Without arguments, the text of the messages string resource is split as the number
            // list.
            senderNumber = getResources().getString(R.string.messages);
        }
        isTouchDevice = CallScreeningUtils.isTouchDevice(getActivity());
        adapter = new GroupAdapter(getActivity(), getParticipants(),
                isTouchDevice);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The action bar is only styled on touch devices; the cast assumes an AppCompatActivity
        // that has an action bar.
        if (isTouchDevice) {
            // getSupportActionBar is used without a null check, so this branch needs an activity
            // that has an action bar.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        recyclerView.scrollToPosition(0);
        adapter.notifyDataSetChanged();
        String title = getResources().getString(R.string.menu_group_participants);
        getActivity().setTitle(title);
        // Row clicks come back through onItemClickWithText, which records the clicked number.
        adapter.setListener(this);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemClick(View item, int position) {
    }

    /**
     * The selection is only recorded without a touch screen, so on touch devices the contact
     * menu items stay hidden. Empty text keeps the previous selection.
     */
    @Override
    public void onItemClickWithText(View item, int position, String number) {
        if (!isTouchDevice) {
            if (!TextUtils.isEmpty(number)) {
                selectedNumber = number;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The three cases work out as follows: no selection hides both items; an unknown number
        // shows only the add item; a known number shows only the view item, with the early return
        // skipping the last line.
        if (TextUtils.isEmpty(selectedNumber)) {
            menu.findItem(R.id.add_to_contact_action).setVisible(false);
        } else {
            if (MessageRepository.isUnknownContact(getActivity(),
                    selectedNumber)) {
                menu.findItem(R.id.add_to_contact_action).setVisible(true);
            } else {
                menu.findItem(R.id.add_to_contact_action).setVisible(false);
                menu.findItem(R.id.view_contact_action).setVisible(true);
                return;
            }
        }
        // Reached only in the empty case and the unknown-number case.
        menu.findItem(R.id.view_contact_action).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_to_contact_action) {
            CallScreeningUtils.openAddContact(getActivity(), selectedNumber);
            return true;
        } else if (item.getItemId() == R.id.view_contact_action) {
            // A result of -1 means no contact matched, and then the click does nothing beyond the
            // default handling.
            int contactId = MessageRepository.findContactId(getActivity(),
                    selectedNumber);
            if (contactId != -1) {
                CallScreeningUtils.openContact(getActivity(), contactId);
            }
        }
        // The view action falls through to here, so its return value comes from the superclass
        // even after the contact has been opened.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onPrepareOptionsMenu and onOptionsItemSelected would
        // not be invoked.
        setHasOptionsMenu(true);
        repository = ((CallScreeningApp) getActivity().getApplicationContext())
                .getMessageRepository();
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            // Rebuilds the rows from the current static senderNumber, so a change to that string
            // shows after refresh.
            adapter.setItems(getParticipants());
            adapter.notifyDataSetChanged();
        }
    }
}
