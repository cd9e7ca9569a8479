package com.pridanex.scout.callscreening.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.model.ContactDetails;
import com.pridanex.scout.callscreening.model.ConversationEntry;
import com.pridanex.scout.callscreening.model.NamePair;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.view.ConversationListFragment;

import java.util.ArrayList;
import java.util.List;

public class SMSViewModel extends AndroidViewModel {

    private MessageRepository repository;

    private final List<NamePair> contacts = new ArrayList<>();
    private List<ContactDetails> messages = new ArrayList<>();
    private List<ConversationEntry> searchResults = new ArrayList<>();
    private MutableLiveData<List<ContactDetails>> messagesLiveData = new MutableLiveData<>();
    private MutableLiveData<List<ContactDetails>> filteredMessagesLiveData = new MutableLiveData<>();
    private MutableLiveData<List<NamePair>> contactsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<ConversationEntry>> searchResultsLiveData = new MutableLiveData<>();

    public SMSViewModel(Application application) {
        super(application);

        repository = ((CallScreeningApp)getApplication()).getCallScreeningManager();

    }

    /**
     * A search starts only while the stored results are empty; otherwise the last results are
     * returned and the query is ignored. Use searchContacts to force a new search.
     */
    public MutableLiveData<List<ConversationEntry>> getSearchResults(String query) {
        if (searchResults.isEmpty()) {
            startSearch(query);
        }
        return searchResultsLiveData;
    }

    public void loadFilteredMessages(Cursor cursor, String query) {
        LoadFilteredMessagesTask task = new LoadFilteredMessagesTask(cursor, query);
        task.execute();
    }

    public void loadPage(int page) {
        LoadPageTask task = new LoadPageTask(page);
        task.execute();
    }

    public void searchContacts(String query) {
        searchResults.clear();
        startSearch(query);
    }

    public void reloadPage(int page) {
        loadPage(page);
    }

    public MutableLiveData<List<ContactDetails>> getMessages() {
        if (messages.isEmpty()) {
            // The first load asks for page 30.
            loadPage(30);
        }
        return messagesLiveData;
    }

    public MutableLiveData<List<NamePair>> getContacts() {
        return contactsLiveData;
    }

    public MutableLiveData<List<ContactDetails>> getFilteredMessages() {
        return filteredMessagesLiveData;
    }

    public void loadContacts(Cursor cursor) {

        // Clears the list first so a repeated load replaces the contacts rather than appending to
        // them.
        if( !contacts.isEmpty()) {
            contacts.clear();
        }
        // A null cursor leaves the list cleared but posts nothing. The cursor is closed here once
        // it has been read.
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {
                    String name = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    NamePair contact = new NamePair(name, phoneNumber);
                    contacts.add(contact);

                }
                while (cursor.moveToNext());
            }

            contactsLiveData.setValue(contacts);
            cursor.close();

        }
    }

    public void loadRecentMessages(int page) {
        LoadMessagesTask task = new LoadMessagesTask(page);
        task.execute();
    }


    private void startSearch(String contactName) {
                SearchContactsTask task = new SearchContactsTask(contactName);
                task.execute();
    }

    public class LoadMessagesTask extends AsyncTask<Void, Void, Void> {

        private List<ContactDetails> results = new ArrayList<>();
        private int page = 0;

        public LoadMessagesTask(int page) {
            this.page = page;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This static flag stays true while the load runs and is reset only after the result
            // is posted.
            ConversationListFragment.pageLoading = true;
            results =
                    repository.loadThreadsPaged(page);
            // Appends to a copy of the shared list, so pages build up across calls while the list
            // already posted to the UI is left unchanged.
            messages = new ArrayList<>(messages);
            messages.addAll(results);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            messagesLiveData.setValue(messages);
            ConversationListFragment.pageLoading = false;
        }
    }

    public class LoadPageTask extends AsyncTask<Void, Void, Void> {

        private int page;

        public LoadPageTask(int page) {
            this.page = page;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Replaces the whole list rather than appending to it, unlike LoadMessagesTask.
            messages = repository.loadThreads(page);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            messagesLiveData.setValue(messages);
        }
    }

    public class LoadFilteredMessagesTask extends AsyncTask<Void, Void, Void> {

        private Cursor cursor;
        private String query;
        private List<ContactDetails> results;

        public LoadFilteredMessagesTask(Cursor cursor, String query) {
            this.cursor = cursor;
            this.query = query;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fills this task's own list with the cursor's messages, then appends the messages
            // found for the query; the main message list is left alone.
            results = repository.parseCursorMessages(cursor);
            // The repository is queried twice: once for the null check and once for the rows that
            // are added.
            if ((repository.loadMessagesForContact(query)) != null) {
                results.addAll(repository.loadMessagesForContact(query));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            filteredMessagesLiveData.setValue(results);
        }
    }

    public class SearchContactsTask extends AsyncTask<Void, Void, Void> {

        private String query;

        public SearchContactsTask(String query) {
            this.query = query;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the stored results, so getSearchResults skips later searches unless this
            // returns an empty list.
            searchResults = repository.loadMessagesForThread(query);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            searchResultsLiveData.setValue(searchResults);
        }
    }


}
