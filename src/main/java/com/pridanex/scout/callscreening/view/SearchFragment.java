/*
 * Runs a live search as the user types. Each text change queries the message repository for
 * matching messages and contacts, and the results go into a view model scoped to this fragment,
 * whose two LiveData streams feed the message and contact lists. The highlight query is static
 * state on the adapter classes: it is set before each search and reset when the view is destroyed.
 * Only the contact list gets a click listener here.
 */
package com.pridanex.scout.callscreening.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.NamePair;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.view.adapter.ListItemClickListener;
import com.pridanex.scout.callscreening.view.adapter.ContactAdapter;
import com.pridanex.scout.callscreening.view.adapter.MessageThreadAdapter;
import com.pridanex.scout.callscreening.viewmodel.SMSViewModel;

import java.util.ArrayList;

/**
 * Searches messages (body or address, matches highlighted; a tap opens the thread) and contacts
 * (name or number; a tap opens the contact) as the query is typed.
 */
public class SearchFragment extends Fragment implements ListItemClickListener, TextWatcher {
    private MessageRepository repository;
    private SMSViewModel viewModel;
    private MessageThreadAdapter messageAdapter;
    private ContactAdapter contactAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        // The application object must be a CallScreeningApp, or this cast throws.
        repository = ((CallScreeningApp) getActivity().getApplicationContext()).getMessageRepository();
        messageAdapter = new MessageThreadAdapter(getActivity());
        contactAdapter = new ContactAdapter(getActivity());
        contactAdapter.setListener(this);
        RecyclerView messageList = view.findViewById(R.id.rv_search_messages);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageList.setAdapter(messageAdapter);
        RecyclerView contactList = view.findViewById(R.id.rv_search_contacts);
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactList.setAdapter(contactAdapter);

        // Scoped to the fragment, so search results are not shared with other fragments of the
        // activity.
        viewModel = ViewModelProviders.of(this).get(SMSViewModel.class);
        viewModel.getFilteredMessages().observe(this, threads -> messageAdapter.setThreads(threads));
        viewModel.getContacts().observe(this, contacts -> contactAdapter.setContacts(contacts));
        ((EditText) view.findViewById(R.id.et_search)).addTextChangedListener(this);
        getActivity().setTitle(R.string.search_title);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both calls reset class-wide state. For ContactAdapter the static fields are shared by
        // every instance, so a leftover query would stay highlighted in any other list built from
        // that class.
        MessageThreadAdapter.setHighlight(false, "");
        ContactAdapter.setHighlight(false, " ");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because of the trim, a query of only spaces counts as empty. An empty query clears both
        // lists directly, without going through the view model, and leaves the highlight settings
        // as they were.
        String query = s.toString().trim();
        if (query.isEmpty()) {
            messageAdapter.setThreads(new ArrayList<>());
            contactAdapter.setContacts(new ArrayList<>());
            return;
        }
        // The highlight is set before the results load, so rows bound after this point use this
        // query.
        MessageThreadAdapter.setHighlight(true, query);
        ContactAdapter.setHighlight(true, query);
        // The repository results go to the view model, and its observers from onCreateView push
        // them into the adapters.
        viewModel.loadFilteredMessages(repository.searchMessages(query), query);
        viewModel.loadContacts(repository.queryContactsByNameOrNumber(query));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from getAdapterPosition on the tapped row, so it can be -1 or out of
        // range once the list has changed. It is checked against the current contacts.
        if (position < 0 || position >= contactAdapter.getContacts().size()) {
            return;
        }
        NamePair contact = contactAdapter.getContacts().get(position);
        // -1 means no contact matches the number. In that case the number itself is opened, as
        // AvatarClickListener does for conversation rows.
        int contactId = MessageRepository.findContactId(getActivity(), contact.getNumber());
        if (contactId != -1) {
            CallScreeningUtils.openContact(getActivity(), contactId);
        } else {
            CallScreeningUtils.openContactByNumber(getActivity(), contact.getNumber());
        }
    }

    @Override
    public void onItemClickWithText(View view, int position, String title) {
    }
}
