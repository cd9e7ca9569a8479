package com.pridanex.scout.callscreening.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.provider.Telephony.Sms;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.util.MessageCleaner;
import com.pridanex.scout.callscreening.util.ProgressDialogHelper;
import com.pridanex.scout.callscreening.permission.PermissionManager;
import com.pridanex.scout.callscreening.view.adapter.ConversationAdapter;
import com.pridanex.scout.callscreening.view.adapter.ListItemClickListener;
import com.pridanex.scout.callscreening.view.adapter.Refreshable;
import com.pridanex.scout.callscreening.view.adapter.SelectionChecker;
import com.pridanex.scout.callscreening.viewmodel.SMSViewModel;

/**
 * Conversation list screen. Menu and FAB behaviour split on isTouchDevice, which is read once
 * when the view is created and not re-read on later resume.
 */
public class ConversationListFragment extends Fragment implements
		View.OnClickListener, ListItemClickListener, SelectionChecker,
		Refreshable {

	/**
	 * Assigned only in setupList, so it exists only when permissions were granted at view
	 * creation; loadNextPage and refreshState call it.
	 */
	private SMSViewModel viewModel;
	RecyclerView recyclerView;
	ConversationAdapter adapter;
	MessageRepository repository;

	private TextView emptyView;
	private FloatingActionButton fab;
	/**
	 * Static, so one value is shared by every instance of this fragment; loadNextPage sets it true
	 * together with allLoaded.
	 */
	public static boolean pageLoading;

	private Handler handler = new Handler();

	private ContentObserver smsObserver = new ListChangeObserver(this,
			handler);
	private ContentObserver contactsObserver = new DataChangeObserver(this,
			handler);

	private static String logTag = "Z";
	private ProgressDialogHelper autoDeleteDialog;
	MessageCleaner messageCleaner;
	private String title = null;
	private boolean isTouchDevice = false;
	/**
	 * Total from repository.countThreads, refreshed in setupList and refreshState; loadNextPage
	 * compares it with the adapter size.
	 */
	int threadCount = 0;
	/**
	 * First visible row captured by refreshState before a reload, so the LiveData observer can
	 * tell whether the list was at the top.
	 */
	private int savedFirstVisible;
	boolean allLoaded = false;

	/**
	 * -1 means nothing is selected; only the key-device click paths change it, and
	 * onPrepareOptionsMenu and the delete item test it.
	 */
	private int selectedThreadId = -1;
	private String selectedNumber = "";

	private RecyclerView.OnScrollListener scrollListener = new LoadMoreScrollListener(
			this);
	private boolean hasUnread = false;


	/**
	 * onPreExecute shows a non-cancelable dialog on the UI thread, doInBackground deletes, and
	 * onPostExecute dismisses that dialog, so the user cannot act while the delete runs.
	 */
	private class DeleteConversationTask extends
			AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {

			// selectedThreadId is read when the background work starts; for 42 the query becomes
			// thread_id=? with {"42"}, removing every message of thread 42.
			String threadId = String.valueOf(selectedThreadId);
			if (!TextUtils.isEmpty(threadId)) {
				repository.delete(
						Uri.parse("content://sms/"),
						"thread_id=?",
						new String[] { threadId });
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getActivity().getString(
					R.string.deleting_message));
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * The page load is sized to the current adapter count, and all loaded is flagged only when
	 * that count equals threadCount from the last countThreads call.
	 */
	final void loadNextPage() {
		// Passes the number of conversations already held; with threadCount 45 and 45 loaded both
		// flags are set, while with 30 of 45 more are requested and the flags stay unchanged.
		viewModel.loadMoreThreads(adapter.getConversations().size());
		if(threadCount == adapter.getConversations().size())
		{
			allLoaded = true;
			pageLoading = true;
		}
	}

	private void setupAutoDelete() {
		// Runs AutoDeleteRunnable with this fragment through the lazily created
		// ProgressDialogHelper, titled with pref_title_auto_delete.
		getAutoDeleteDialog().runWithProgress(
				new AutoDeleteRunnable(this),
				null,
				R.string.pref_title_auto_delete);

	}

	private void setupList() {
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(llm);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// The vertical divider lines up with the vertical LinearLayoutManager above.
		DividerItemDecoration divider = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
		recyclerView.addItemDecoration(divider);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
		adapter.setListener(this);
		if(handler == null){
			handler = new Handler();
		}
		viewModel = ViewModelProviders.of(this).get(SMSViewModel.class);
		// Observed with this fragment as lifecycle owner, so updates stop when it is destroyed; an
		// empty list still goes to the adapter so old rows are cleared.
		viewModel.getMessages().observe(this, list -> {

			if (list.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
				adapter.setConversations(list);
			} else {
				emptyView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				adapter.setConversations(list);
				int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager())
						.findFirstVisibleItemPosition();
				// If the list was at the top before the reload and the top row has moved down by
				// one (saved 0 now 1, or saved -1 with nothing laid out now 0), it scrolls back to
				// position 0 so the list stays at the top.
				if ((savedFirstVisible == 0 && firstVisible == 1) || (savedFirstVisible == -1 && firstVisible == 0)) {
					recyclerView.scrollToPosition(0);
				}
			}


		});
		adapter.notifyDataSetChanged();
		// threadCount must be fresh before loadNextPage compares it against the adapter size.
		threadCount = repository.countThreads();
		// Registers the same smsObserver that onResume registers again.
		getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

	}

	private void setupToolbar() {
		title = getResources().getString(R.string.messages);
		getActivity().setTitle(title);
		// Reads the static toolbar of SendSMSActivity, so that field must be set before this view
		// is created.
		SendSMSActivity.toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(getActivity(),
				R.color.colorPrimaryDark)));
		Window window = getActivity().getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

		// Touch screens compose from the FAB; key devices hide it and compose from the menu.
		if (isTouchDevice) {
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			fab.setOnClickListener(this);
		} else {
			fab.hide();
		}
	}

	/**
	 * The dialog can be cancelled; only the Delete button starts DeleteConversationTask for the
	 * current selectedThreadId.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (isTouchDevice)
			builder.setIcon(R.drawable.ic_warning);

		builder.setMessage(getResources().getString(R.string.conversation_delete_message));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.delete,  (dialog, which) -> {

			new DeleteConversationTask().execute();


		});
		builder.setNegativeButton(R.string.cancel_action,  (dialog, which) -> dialog.cancel());

		builder.setTitle(getString(R.string.delete));
		builder.show();



	}

	@Override public void onDestroy() {
		super.onDestroy();
		// contactsObserver is registered on resume and removed on pause and here.
		getActivity().getContentResolver().unregisterContentObserver(contactsObserver);
	}

	/**
	 * Views and adapter are dropped with the view; refreshState and onResume check adapter for
	 * null because of this.
	 */
	@Override public void onDestroyView() {
		super.onDestroyView();
		fab = null;
		emptyView = null;
		recyclerView = null;
		adapter = null;
	}

	@Override public void onPause() {
		super.onPause();
		getActivity().getContentResolver().unregisterContentObserver(smsObserver);
		getActivity().getContentResolver().unregisterContentObserver(contactsObserver);
	}

	@Override public void onResume() {
		super.onResume();
		refreshState();

		getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		getActivity().getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true,
				contactsObserver);

		// Coming back to the screen ends any multi-selection left open by the adapter.
		if (adapter != null && adapter.getSelectedCount() > 0)
			adapter.cancelSelection();
	}

	@SuppressLint("MissingPermission")
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.conversation_list_fragment, container, false);
		emptyView = view.findViewById(R.id.tv_no_conversation);
		recyclerView = view.findViewById(R.id.rv_message_list);
		fab = view.findViewById(R.id.fab_new_mesage);
		fab.setOnClickListener(this);
		messageCleaner = MessageCleaner.getSmsCleaner();
		// Read only here; every later choice between FAB and menu behaviour uses this value.
		isTouchDevice = CallScreeningUtils.isTouchDevice(getActivity());
		repository = ((CallScreeningApp) getActivity().getApplicationContext()).getMessageRepository();

		adapter = new ConversationAdapter(getActivity(), isTouchDevice);

		setupToolbar();



		// Without all permissions the list, viewModel, auto delete and unread flag are skipped;
		// refreshState returns early on the same check.
		if (PermissionManager.verifyPermissions(getActivity(), PermissionManager.getAllPermissions())) {
			setupList();
			setupAutoDelete();
			if (repository.countUnreadSenders() > 0)
				hasUnread = true;
			else
				hasUnread = false;

		}

		return view;
	}

	/**
	 * For request 1 with RESULT_OK, the four extras from the result are copied into the arguments
	 * of a ConversationFragment, which replaces this screen and is put on the back stack so Back
	 * returns to the list.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle args = new Bundle();
				args.putString("thread_id", data.getStringExtra("thread_id"));
				args.putString("sender_number", data.getStringExtra("sender_number"));
				args.putString("sender_name", data.getStringExtra("sender_name"));
				args.putString("sender_photo", data.getStringExtra("sender_photo"));

				Fragment conversation = new ConversationFragment();
				conversation.setArguments(args);
				FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				fragTransaction.replace(R.id.fl_message_view_container, conversation);
				fragTransaction.addToBackStack(null);
				fragTransaction.commit();

			}
		}
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.action_mode_conversion_list, menu);
	}

	/**
	 * On touch devices the FAB is hidden while any row is selected and shown again once the
	 * selection is empty.
	 */
	@Override public void onItemClick(View view, int position) {
		if (isTouchDevice) {

			if (adapter.getSelectedCount() > 0)
				fab.hide();
			else if (fab.getVisibility() == View.GONE)
				fab.show();
		} else {
			selectedThreadId = position;

		}
	}

	@Override public void onItemClickWithText(View view, int threadId, String number) {

		if (isTouchDevice) {

			if (adapter.getSelectedCount() > 0)
				fab.hide();
			else if (fab.getVisibility() == View.GONE)
				fab.show();

		} else {

			// Stores the clicked thread and number and rebuilds the menu so onPrepareOptionsMenu
			// can show the contact and delete items for it.
			selectedThreadId = threadId;
			selectedNumber = number;
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Every contextual item is hidden first and then turned on per mode, so nothing from an
		// earlier selection stays visible.
		menu.findItem(R.id.action_about).setVisible(true);

		menu.findItem(R.id.delete_selected_thread).setVisible(false);
		menu.findItem(R.id.mark_all_read).setVisible(false);
		menu.findItem(R.id.view_contact_action).setVisible(false);
		menu.findItem(R.id.add_to_contact_action).setVisible(false);

		if (isTouchDevice) {
			menu.findItem(R.id.create_message).setVisible(false);
			menu.findItem(R.id.view_contact_action).setVisible(false);
			menu.findItem(R.id.delete_all).setVisible(false);

		} else {

			// Delete all is offered only when the adapter holds at least one conversation.
			if (adapter.getConversations().size() > 0)

				menu.findItem(R.id.delete_all).setVisible(true);
			else
				menu.findItem(R.id.delete_all).setVisible(false);

			menu.findItem(R.id.create_message).setVisible(true);
			if (selectedThreadId != -1) {
				// An empty number shows neither contact item; a number containing a comma also
				// shows neither, while a single number shows add or view depending on whether it
				// is a known contact.
				if (TextUtils.isEmpty(selectedNumber)) {
					menu.findItem(R.id.view_contact_action).setVisible(false);
					menu.findItem(R.id.add_to_contact_action).setVisible(false);
				} else if (!selectedNumber.contains(",")) {

					if (repository.isUnknownContact(getActivity(),
							selectedNumber))
						menu.findItem(R.id.add_to_contact_action).setVisible(true);
					else
						menu.findItem(R.id.view_contact_action).setVisible(true);
				}

				menu.findItem(R.id.delete_selected_thread).setVisible(true);
			}
		}

		// hasUnread comes from countUnreadSenders in onCreateView or refreshState.
		if (hasUnread)
			menu.findItem(R.id.mark_all_read).setVisible(true);
		else
			menu.findItem(R.id.mark_all_read).setVisible(false);

		// Overrides the line above: mark all read is hidden whenever this app is not the default
		// SMS package.
		if (!getActivity().getPackageName().equals(Sms.getDefaultSmsPackage(getActivity())))
			menu.findItem(R.id.mark_all_read).setVisible(false);

	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.settings) {
			FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragTransaction.replace(R.id.fl_message_view_container, SettingsFragment.newInstance());
			fragTransaction.addToBackStack(null);
			fragTransaction.commit();
		}
		else if (item.getItemId() == R.id.search) {
			Fragment search = new SearchFragment();
			FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragTransaction.replace(R.id.fl_message_view_container, search);
			fragTransaction.addToBackStack(null);
			fragTransaction.commit();
		}
		else if (item.getItemId() == R.id.create_message) {

			composeMessage();

		} else if (item.getItemId() == R.id.delete_selected_thread) {

			// With an adapter selection active, the adapter handles confirmation; otherwise a
			// single thread is deleted only when this app is the default SMS app.
			if (selectedThreadId != -1) {
				if (adapter.getSelectedCount() > 0) {
					adapter.confirmDelete();
				} else {

					if (getActivity().getPackageName().equalsIgnoreCase(Sms
							.getDefaultSmsPackage(getActivity())))
						showDeleteDialog();
					else
						CallScreeningUtils.showToast(getActivity(), getString(R.string.not_default_sms));
				}
			} else {
				CallScreeningUtils.showToast(getActivity(), getString(R.string.thread_not_selected_warning));
			}

		} else if (item.getItemId() == R.id.delete_all) {
			adapter.confirmDeleteAll();
		} else if (item.getItemId() == R.id.mark_all_read) {
			repository.markInboxRead();
		} else if (item.getItemId() == R.id.add_to_contact_action) {

			// Returns true whether or not the contacts activity exists; a missing one is only
			// logged.
			try {
				startActivity(CallScreeningUtils.createAddContactIntent(selectedNumber));
			} catch (ActivityNotFoundException notfound) {

				Log.e(logTag,
						"ActivityNotFoundException for Adding Contact");
			}

			return true;

		} else if (item.getItemId() == R.id.view_contact_action) {

			int contactId = repository.findContactId(getActivity(),
					selectedNumber);
			// findContactId returns -1 when no contact id is found; the contact is then opened by
			// number.
			if (contactId != -1) {
				CallScreeningUtils.openContact(getActivity(), contactId);
			} else {
				CallScreeningUtils.openContactByNumber(getActivity(),
						selectedNumber);
			}

			return true;

		} else if (item.getItemId() == R.id.action_about) {

			AboutFragment about = new AboutFragment();
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_message_view_container, about, logTag);
			transaction.addToBackStack(null);
			transaction.commit();

			return true;

		}
		else if (item.getItemId() == R.id.emergency_alert) {

			try {
				startActivity(CallScreeningUtils.createCellBroadcastIntent());
			} catch (ActivityNotFoundException notfound) {

				Log.e(logTag,
						"ActivityNotFoundException for CellBroadcastListActivity");
			}

		}

		// Items that do not return above, such as settings, search, compose and the delete items,
		// fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override public void refresh() {
		refreshState();

	}

	@Override public boolean clearActiveSelection() {
		if (adapter.getSelectedCount() > 0) {
			adapter.cancelSelection();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Created once on first use and reused for later auto delete runs.
	 */
	ProgressDialogHelper getAutoDeleteDialog() {
		if (autoDeleteDialog == null) {
			autoDeleteDialog = new ProgressDialogHelper(getActivity());
		}
		return autoDeleteDialog;
	}

	/**
	 * Dispatch compose message
	 */
	public void composeMessage() {
		// Only the default SMS app may compose; otherwise a toast explains why nothing opens.
		if (getActivity().getPackageName().equalsIgnoreCase(
				Sms.getDefaultSmsPackage(getActivity()))) {
			Intent intent = new Intent(getActivity(), ComposeMessageActivity.class);
			startActivity(intent);

		} else {
			CallScreeningUtils.showToast(getActivity(), getString(R.string.not_default_sms_string));
		}
	}

	/**
	 * Restore the state of the list
	 */
	public void refreshState() {
		if (!PermissionManager.verifyPermissions(getActivity(), PermissionManager.getAllPermissions())) {
			return;
		}


		// threadCount is updated before the adapter checks, so it is fresh even when the list is
		// not set up.
		threadCount = repository.countThreads();


		if(adapter == null){
			return;
		}
		if(adapter.getConversations() == null){
			return;
		}

		// Must be captured before reloadThreads so the observer compares the old top position with
		// the new one.
		savedFirstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			// An empty adapter loads threadCount, otherwise its current size; the result is raised
			// to at least 30, so 12 reloads 30, 45 reloads 45 and 0 reloads nothing.
			int load = adapter.getConversations().size() == 0 ? threadCount
					: adapter.getConversations().size();

			if (load > 0) {
				if (load < 30) {
					viewModel.reloadThreads(30);
				} else {
					viewModel.reloadThreads(load);
				}
			}
			// Both branches set the title and rebuild the menu; only hasUnread differs, which
			// onPrepareOptionsMenu reads.
			if(repository.countUnreadSenders()>0){
				hasUnread = true;
				getActivity().setTitle(title);
				getActivity().invalidateOptionsMenu();
			}
			else{
				hasUnread = false;
				getActivity().invalidateOptionsMenu();
				getActivity().setTitle(title);
			}

	}

	/**
	 * Notify all visible refreshable fragments
	 */
	void notifyVisibleFragments() {
		// Returns quietly when the fragment is not attached; otherwise refresh runs on every
		// visible Refreshable fragment, including this one when it is visible.
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.isVisible() && fragment instanceof Refreshable) {
				((Refreshable) fragment).refresh();
			}
		}
	}

	@Override public void onClick(View v) {
		// Only the FAB is handled; the list's own clicks arrive through the ListItemClickListener
		// methods.
		if (v == fab) {
			composeMessage();
		}
	}
}
