/*
 * Loads SMS conversation data for the messaging screens and publishes it through four live data
 * holders: the thread list, filtered search results, contacts and the messages of one thread.
 * Thread, search and thread-message loads run on AsyncTasks. Their doInBackground asks the
 * MessageRepository, and their onPostExecute posts the result on the main thread, as
 * LiveData.setValue requires. Contacts are read synchronously from a cursor the caller supplies.
 * The messages and threadMessages fields are replaced from background threads and read back in
 * onPostExecute, and their emptiness decides whether the getters start a first load.
 */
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
    /**
     * Replaced by LoadThreadsTask and extended through a copy by LoadMoreThreadsTask, both on
     * background threads; getMessages checks its emptiness to decide on a first load.
     */
    private List<ContactDetails> messages = new ArrayList<>();
    /**
     * Replaced by LoadThreadMessagesTask; while it is empty, getThreadMessages starts a load.
     */
    private List<ConversationEntry> threadMessages = new ArrayList<>();
    private MutableLiveData<List<ContactDetails>> messagesLiveData = new MutableLiveData<>();
    private MutableLiveData<List<ContactDetails>> filteredMessagesLiveData = new MutableLiveData<>();
    private MutableLiveData<List<NamePair>> contactsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<ConversationEntry>> threadMessagesLiveData = new MutableLiveData<>();

    public SMSViewModel(Application application) {
        super(application);

        repository = ((CallScreeningApp)getApplication()).getMessageRepository();

    }

    /**
     * A load starts only while the stored messages are empty; otherwise the last messages are
     * returned and the thread id is ignored. Use reloadThreadMessages to force a new load.
     */
    public MutableLiveData<List<ConversationEntry>> getThreadMessages(String threadId) {
        if (threadMessages.isEmpty()) {
            loadThreadMessages(threadId);
        }
        return threadMessagesLiveData;
    }

    public void loadFilteredMessages(Cursor cursor, String query) {
        new LoadFilteredMessagesTask(cursor, query).execute();
    }

    public void loadThreads(int limit) {
        new LoadThreadsTask(limit).execute();
    }

    /**
     * The list stays empty until the new task replaces it, so a getThreadMessages call in that
     * window starts a second load.
     */
    public void reloadThreadMessages(String threadId) {
        threadMessages.clear();
        loadThreadMessages(threadId);
    }

    public void reloadThreads(int limit) {
        loadThreads(limit);
    }

    public MutableLiveData<List<ContactDetails>> getMessages() {
        if (messages.isEmpty()) {
            // The first load asks for 30 threads.
            loadThreads(30);
        }
        return messagesLiveData;
    }

    public MutableLiveData<List<NamePair>> getContacts() {
        return contactsLiveData;
    }

    public MutableLiveData<List<ContactDetails>> getFilteredMessages() {
        return filteredMessagesLiveData;
    }

    /**
     * Runs on the caller's thread. Each cursor row gives a name and number from the contacts phone
     * columns; the filled list is then published and the cursor closed. With a null cursor the
     * list is only cleared and nothing is published, while an empty cursor publishes an empty
     * list.
     */
    public void loadContacts(Cursor cursor) {

        if( !contacts.isEmpty()) {
            contacts.clear();
        }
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

    /**
     * startIndex is passed to loadThreadsPaged, and the fetched page is appended to the threads
     * already held.
     */
    public void loadMoreThreads(int startIndex) {
        new LoadMoreThreadsTask(startIndex).execute();
    }


    private void loadThreadMessages(String threadId) {
                new LoadThreadMessagesTask(threadId).execute();
    }

    /**
     * Sets ConversationListFragment.pageLoading for the duration of the load. The flag is cleared
     * only in onPostExecute, after the longer list has been published.
     */
    public class LoadMoreThreadsTask extends AsyncTask<Void, Void, Void> {

        private List<ContactDetails> results = new ArrayList<>();
        private int startIndex = 0;

        public LoadMoreThreadsTask(int startIndex) {
            this.startIndex = startIndex;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ConversationListFragment.pageLoading = true;
            results =
                    repository.loadThreadsPaged(startIndex);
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

    /**
     * Used for the first load and for reloads; the limit goes straight to loadThreads.
     */
    public class LoadThreadsTask extends AsyncTask<Void, Void, Void> {

        private int limit;

        public LoadThreadsTask(int limit) {
            this.limit = limit;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Replaces the whole list rather than appending to it, unlike LoadMoreThreadsTask.
            messages = repository.loadThreads(limit);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            messagesLiveData.setValue(messages);
        }
    }

    /**
     * Results go to filteredMessagesLiveData only, and the cursor is read by parseCursorMessages
     * on the background thread.
     */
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

    public class LoadThreadMessagesTask extends AsyncTask<Void, Void, Void> {

        private String threadId;

        public LoadThreadMessagesTask(String threadId) {
            this.threadId = threadId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the stored messages, so getThreadMessages skips later loads unless this
            // returns an empty list.
            threadMessages = repository.loadMessagesForThread(threadId);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            threadMessagesLiveData.setValue(threadMessages);
        }
    }


}
