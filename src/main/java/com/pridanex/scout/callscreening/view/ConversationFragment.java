/*
 * Shows one SMS thread as a list, with a reply field for composing, sending and saving a draft,
 * and an options menu that changes with device type, default-SMS status and selection state.
 * onCreateView reads the recipient, thread id, name and photo from the fragment arguments. Once
 * permissions are granted, it builds the list adapter, subscribes to the view model's thread
 * messages and loads the draft. onResume restores the shared static recipient and registers the
 * SMS content observer, which onPause removes. Handlers change the isItemSelected,
 * isTextSelectionMode and isSelectionActive flags and call invalidateOptionsMenu, which rebuilds
 * the menu through onCreateOptionsMenu and onPrepareOptionsMenu.
 */
package com.pridanex.scout.callscreening.view;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony.Sms;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.model.ConversationEntry;
import com.pridanex.scout.callscreening.permission.PermissionManager;
import com.pridanex.scout.callscreening.permission.RuntimePermissionDialog;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.view.adapter.ConversationMessageAdapter;
import com.pridanex.scout.callscreening.view.adapter.ListItemClickListener;
import com.pridanex.scout.callscreening.view.adapter.Refreshable;
import com.pridanex.scout.callscreening.view.adapter.SelectionChecker;
import com.pridanex.scout.callscreening.view.adapter.TemplateListAdapter;
import com.pridanex.scout.callscreening.viewmodel.PreMessageListViewModel;
import com.pridanex.scout.callscreening.viewmodel.SMSViewModel;

/**
 * Serves as the send button's click listener, the adapter's item listener, SendSMSActivity's key
 * interceptor, a selection checker and a refreshable view, so the activity and the adapter call
 * back into this one instance.
 */
public class ConversationFragment extends Fragment implements View.OnClickListener,
        ListItemClickListener, SendSMSActivity.KeyInterceptor, SelectionChecker, Refreshable {
    static final String TAG = "U";
    /**
     * Static and set in every onCreateView, so the last view created decides it for all instances.
     * It decides whether the send button is wired up and which branch of onPrepareOptionsMenu
     * runs.
     */
    public static boolean isTouchDevice;
    /**
     * Static, so every instance shares it: the most recently created view sets it, and each view
     * puts its own number back on resume. The call, delete and screening paths all read this
     * shared value.
     */
    public static String senderNumber = "";
    /**
     * This view's own recipient, which onResume puts back and onStop saves the draft under.
     */
    private String ownNumber = "";
    EditText replyEditText;
    TextView messageLengthCount;
    /**
     * Snapshot of the reply text taken when select or select all starts. Cut deletes from this
     * snapshot, and the D-pad up and down keys write it back into the field.
     */
    String originalText;
    private View rootView;
    private ImageView sendButton;
    private RecyclerView conversationList;
    private ConversationMessageAdapter conversationAdapter;
    private MessageRepository messageRepository;
    private String senderName = "";
    private String threadId = "";
    private String senderPhoto;
    private Handler handler = new Handler();
    /**
     * Set by onItemClick and cleared by delete and forward. While true, onCreateOptionsMenu
     * inflates the item-selection menu.
     */
    boolean isItemSelected = false;
    /**
     * Adapter index of the last clicked message. Every reader checks it against the list size
     * before calling get.
     */
    private int selectedPosition = 0;
    private String draft = "";
    /**
     * Deletes by thread id, with threadId bound as the single argument.
     */
    private String threadWhereClause = Sms.THREAD_ID + "=?";
    private String copiedText = "";
    private boolean isSelectionStarted = false;
    /**
     * isTextSelectionMode picks the selection menu. isSelectionActive tells onKey's up and down
     * keys whether to extend from the anchor, and tells clearActiveSelection whether there is
     * anything to clear.
     */
    boolean isTextSelectionMode = false;
    boolean isSelectionActive = false;
    private String selectedText = "";
    /**
     * Current selection bounds in the reply text, which onKey moves and copy, cut and onKey read.
     */
    private int selectionStart = 0;
    private int selectionEnd = 0;
    /**
     * Where the current selection began. onKey compares the moving end against these to decide
     * whether to grow or shrink.
     */
    private int anchorStart = 0;
    private int anchorEnd = 0;
    /**
     * Length of the reply text when the bounds were last set. onKey compares it with the live
     * length to detect edits.
     */
    private int textLength = 0;
    private boolean isThreadReported = false;
    private ContentObserver smsObserver = new ConversationContentObserver(
            this, handler);
    private TemplateListAdapter preMessageAdapter;
    private SMSViewModel smsViewModel;
    private PreMessageListViewModel preMessageViewModel;

    /**
     * When scrolling smoothly, it first jumps to within 15 rows of the target, so the animation
     * covers at most 15 items. Example: first visible 0 and target 40 gives 40 - 0 > 15, so it
     * jumps to 25 and then smooth-scrolls to 40. First visible 50 and target 10 gives -40 < -15,
     * so it jumps to min(count - 1, 25) and scrolls up.
     */
    private void scrollToPosition(int lastIndex, boolean smoothScroll) {
        if (smoothScroll) {
            LinearLayoutManager llm = (LinearLayoutManager) conversationList.getLayoutManager();
            int skipTo = -1;
            if (lastIndex - llm.findFirstVisibleItemPosition() > 15) {
                skipTo = Math.max(0, lastIndex - 15);
            } else if (lastIndex - llm.findFirstVisibleItemPosition() < -15) {
                skipTo = Math.min(llm.getItemCount() - 1, lastIndex + 15);
            }
            if (skipTo != -1) {
                conversationList.scrollToPosition(skipTo);
            }
            conversationList.smoothScrollToPosition(lastIndex);
        } else {
            conversationList.scrollToPosition(lastIndex);
        }
    }

    /**
     * Replaces the current primary clip with the text as a plain-text clip under the constant
     * label.
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity()
                .getSystemService(
                        Context.CLIPBOARD_SERVICE);

        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText(
                CallScreeningConstants.EXTRA_LABEL, text);

        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Does nothing on an empty adapter, which avoids scrolling to position -1.
     */
    private void scrollToLast(boolean smoothScroll) {
        if (conversationAdapter.getItemCount() > 0) {
            scrollToPosition(conversationAdapter.getItemCount() - 1, smoothScroll);
        }
    }

    private void setupTextWatcher() {
        replyEditText.addTextChangedListener(new SmsCounterWatcher(this));
    }

    /**
     * Runs only while this app is the default SMS package and a thread id is known. It marks the
     * thread read, puts the saved draft into the field and places the cursor after it.
     * messageRepository and replyEditText must already be set.
     */
    private void loadDraft() {
        if (getActivity().getPackageName().equals(
                Sms.getDefaultSmsPackage(getActivity())) && !threadId.equals("")) {
            messageRepository.markThreadRead(threadId);

            draft = messageRepository.getDraftBody(threadId);
            replyEditText.setText(draft);
            replyEditText.setSelection(draft.length());
        }
    }

    /**
     * Removes every SMS row whose thread id matches, but only when one is known. It then clears
     * the reply field and goes back, so the screen closes even when there was no thread to delete.
     */
    private void deleteThread() {
        if (!TextUtils.isEmpty(threadId)) {
            messageRepository.delete((Uri.parse("content://sms/")),
                    threadWhereClause, new String[]{threadId});
        }
        replyEditText.setText("");
        replyEditText.setHint(R.string.text_message);
        getActivity().onBackPressed();
    }

    /**
     * True when no rows are laid out. Otherwise it is true only when the last laid-out child is
     * the adapter's last item and its bottom fits inside the list. Example: with 10 items and last
     * visible position 9, a child bottom of 800 in a 820-high list gives true, and a bottom of 840
     * gives false.
     */
    private boolean isListAtBottom() {
        if (this.conversationList.getChildCount() == 0) {
            return true;
        }
        View lastChild = this.conversationList.getChildAt(this.conversationList
                .getChildCount() - 1);
        int lastPosition = ((LinearLayoutManager) this.conversationList.getLayoutManager())
                .findLastVisibleItemPosition();
        // findLastVisibleItemPosition returns -1 when it finds no position. In that case the
        // position is taken from the view holder matched by the last child's stable item id.
        if (lastPosition < 0) {
            long id = this.conversationList.getChildItemId(lastChild);
            RecyclerView.ViewHolder holder = this.conversationList
                    .findViewHolderForItemId(id);
            if (null != holder) {
                lastPosition = holder.getAdapterPosition();
            }
        }
        return (lastPosition + 1 == this.conversationList.getAdapter()
                .getItemCount())
                && (lastChild.getBottom() <= this.conversationList
                .getHeight());
    }

    /**
     * Checks run in order: SIM ready, then a non-empty trimmed body (so "   " gets the empty-body
     * toast), then outgoing screening. Only after all pass is the message queued and the field
     * cleared.
     */
    private void sendMessage() {
        if (messageRepository.getSimState() != TelephonyManager.SIM_STATE_READY) {
            CallScreeningUtils.showToast(getActivity(), getString(R.string.sim_not_available));
            return;
        }

        String body = replyEditText.getText().toString().trim();
        if ("".equals(body)) {
            CallScreeningUtils.showToast(getActivity(), getString(R.string.empty_message_body));
            return;

        }

        // Screening is consulted only for a non-blank, non-emergency recipient while outgoing
        // screening is on. A blocked message returns here and leaves the typed text in place.
        if (!senderNumber.trim().equals("")
                && !PhoneNumberUtils.isEmergencyNumber(senderNumber)
                && !PhoneNumberUtils.isLocalEmergencyNumber(getActivity(), senderNumber)
                && messageRepository.isScreeningOutgoingMessages()
                && messageRepository.shouldBlockOutgoingMessage(requireContext(),
                senderNumber)) {
            return;
        }

        // Uses the default SMS subscription at send time, together with the shared senderNumber
        // and this view's threadId.
        int subId = SubscriptionManager.getDefaultSmsSubscriptionId();
        messageRepository.queueOutgoingSms(senderNumber, threadId, body, subId);

        replyEditText.setText("");
        replyEditText.setHint(R.string.text_message);
    }

    /**
     * Builds the adapter from the current photo, name, number and touch flag, so it must run after
     * the arguments are read. It is called from onCreateView and reloadConversation, and each call
     * creates a new adapter, a new observation and another observer registration.
     */
    private void setupConversationList() {
        conversationAdapter = new ConversationMessageAdapter(getActivity(), senderPhoto, senderName, senderNumber, isTouchDevice);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getActivity());
        conversationList.setLayoutManager(mLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        conversationList.setItemAnimator(itemAnimator);
        conversationList.setAdapter(conversationAdapter);
        conversationAdapter.setListener(this);

        if (handler == null) {
            handler = new Handler();
        }

        smsViewModel = ViewModelProviders.of(this).get(SMSViewModel.class);
        // Observed with this fragment as lifecycle owner. Each emission replaces the whole list
        // and jumps to the last message without animation.
        smsViewModel.getThreadMessages(threadId).observe(this, conversationEntries -> {
            conversationAdapter.setConversations(conversationEntries);
            scrollToLast(false);
        });

        conversationAdapter.notifyDataSetChanged();
        getActivity().getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, smsObserver);
    }

    /**
     * Sets the title to the contact display name when there is one and to the raw number
     * otherwise. On touch devices it also enables the up button and looks up and wires the send
     * button. updateInputState relies on that lookup, which onCreateView performs before any later
     * call.
     */
    private void updateHeader() {
        senderName = messageRepository.getContactDisplayNames(senderNumber);
        if (senderName != null && !TextUtils.isEmpty(senderName)) {
            getActivity().setTitle(senderName);
        } else {
            getActivity().setTitle(senderNumber);
        }

        if (isTouchDevice) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            sendButton = rootView.findViewById(R.id.iv_send);
            sendButton.setClickable(true);
            sendButton.setOnClickListener(this);
        }
    }

    /**
     * The positive button deletes the whole thread through deleteThread, and the negative one only
     * cancels. The warning icon is shown on touch devices only.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (isTouchDevice) {
            builder.setIcon(R.drawable.ic_warning);
        }
        builder.setMessage(
                getResources().getString(
                        R.string.conversation_delete_message))
                .setCancelable(true)
                .setPositiveButton(R.string.delete,
                        (dialog, which) -> deleteThread())
                .setNegativeButton(
                        R.string.cancel_action,
                        (dialog, which) -> dialog.cancel());

        builder.setTitle(getString(R.string.delete));
        builder.show();
    }

    /**
     * Drops references to the destroyed view. Later calls that touch these fields would see null,
     * which is why refresh and refreshConversation check the adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.conversationList = null;
        this.conversationAdapter = null;
        this.replyEditText = null;
        this.sendButton = null;
        this.messageLengthCount = null;
        this.rootView = null;
    }

    /**
     * Undoes what onResume and updateInputState set up: the SMS observer and the activity key
     * listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(smsObserver);
        FragmentActivity activity = getActivity();
        if (activity instanceof SendSMSActivity) {
            ((SendSMSActivity) activity).removeKeyListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another instance may have overwritten the static recipient, so this view's own number is
        // put back before the menu, call and send paths read it.
        senderNumber = ownNumber;
        boolean hasPermissions = PermissionManager
                .verifyPermissions(getActivity(), PermissionManager.getAllPermissions());
        // Without permissions only the popup is shown. Input state, the observer and the header
        // are left untouched until a later resume finds permissions granted.
        if (!hasPermissions) {
            RuntimePermissionDialog.showPermissionPopup(
                    PermissionManager.getCallRequestType(),
                    getActivity(),
                    getString(
                            R.string.app_name));
        } else {
            updateInputState();

            getActivity().getContentResolver().registerContentObserver(
                    Uri.parse("content://sms/"), true, smsObserver);
            updateHeader();
            replyEditText.requestFocus();
        }
    }

    /**
     * Saves the trimmed reply as a draft, keyed by thread id and this view's number, only when
     * permissions are held and this app is the default SMS package. The repository's visibility
     * value is reset to an empty string whatever the outcome.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (PermissionManager.verifyPermissions(getActivity(),
                PermissionManager.getAllPermissions())
                && getActivity().getPackageName().equalsIgnoreCase(Sms.getDefaultSmsPackage(getActivity()))) {
            messageRepository.saveDraftInBackground(threadId, ownNumber, replyEditText.getText().toString().trim());
        }
        messageRepository.setVisibility("");
    }

    /**
     * Order matters here: the views, isTouchDevice and messageRepository must be set before
     * updateHeader and setupConversationList use them. Without arguments, the recipient becomes
     * the messages string and threadId stays "", so loadDraft does nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.conversation_fragment,
                container, false);
        replyEditText = rootView.findViewById(R.id.et_reply_text);
        conversationList = rootView.findViewById(R.id.rv_conversation_list);
        messageLengthCount = rootView
                .findViewById(R.id.tv_message_length_count);
        replyEditText.requestFocus();
        setupTextWatcher();
        replyEditText.setOnFocusChangeListener(new ReplyFocusListener(this));
        isTouchDevice = CallScreeningUtils.isTouchDevice(getActivity());
        messageRepository = ((CallScreeningApp) getActivity()
                .getApplicationContext())
                .getMessageRepository();
        Bundle args = getArguments();
        if (args != null) {
            senderNumber = args.getString("sender_number");
            senderName = args.getString("sender_name");
            // A missing thread_id becomes "", which loadDraft, deleteThread and
            // onPrepareOptionsMenu all treat as no known thread.
            threadId = args.getString("thread_id", "");
            senderPhoto = args.getString("sender_photo");
        } else {
            senderNumber = getResources().getString(
                    R.string.messages);
        }
        ownNumber = senderNumber;
        updateHeader();
        boolean hasPermissions = PermissionManager
                .verifyPermissions(getActivity(), PermissionManager.getAllPermissions());
        if (!hasPermissions) {
            RuntimePermissionDialog.showPermissionPopup(
                    PermissionManager.getCallRequestType(),
                    getActivity(),
                    getString(R.string.app_name));
        } else {
            // Setting up the template list, the conversation list and the draft happens only when
            // every permission is held.
            preMessageAdapter = new TemplateListAdapter(getActivity());
            preMessageViewModel = ViewModelProviders.of(this).get(PreMessageListViewModel.class);
            preMessageViewModel.getPreMessages().observe(this, templates -> preMessageAdapter.setTemplates(templates));

            // Passes the current recipient to the repository's visibility setter; onStop passes an
            // empty string.
            messageRepository.setVisibility(senderNumber);
            setupConversationList();
            loadDraft();
        }
        return rootView;
    }

    /**
     * Request code 1002 is the contact picker started by insert_contact_info. Its "info" extra is
     * appended to the reply. The result code is not checked, and a null intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002
                && data != null) {
            appendSuggestion(data.getStringExtra("info"));
        }
    }

    /**
     * Item selection takes precedence over text selection. With neither active, the base menu is
     * inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isItemSelected) {
            inflater.inflate(R.menu.action_mode_recycleitem_selection,
                    menu);
        } else if (isTextSelectionMode) {
            inflater.inflate(R.menu.action_mode_selection_menu, menu);
        } else {
            inflater.inflate(R.menu.action_mode_menu, menu);
        }
    }

    /**
     * Records the position and rebuilds the menu, so the item-selection menu appears.
     */
    @Override
    public void onItemClick(final View view, final int position) {
        isItemSelected = true;
        selectedPosition = position;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onItemClickWithText(View view, final int position,
                                    final String text) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Without default-SMS status the thread cannot be deleted, so its menu item is hidden.
        if (!getActivity().getPackageName().equals(
                Sms.getDefaultSmsPackage(getActivity()))) {
            MenuItem deleteMenuItem = menu
                    .findItem(R.id.delete_thread);
            deleteMenuItem.setVisible(false);
        }

        boolean hasPermissions = PermissionManager
                .verifyPermissions(getActivity(), PermissionManager.getAllPermissions());
        // Contact actions depend on a known thread and full permissions. A comma-separated or
        // non-dialable recipient hides view contact. Example: "111,222" splits into 2 parts, so
        // participants is shown and call is hidden unless text selection is on. A single number
        // shows add-to-contact when it is unknown and view-contact otherwise.
        if (hasPermissions && threadId != null && !threadId.equals("")) {
            MenuItem item;
            if (senderNumber.contains(",")
                    || CallScreeningUtils.isNonDialable(senderNumber)) {
                item = menu.findItem(R.id.view_contact_action);
                item.setVisible(false);

                if (senderNumber.split(",").length > 1 && !isTextSelectionMode) {
                    item = menu.findItem(R.id.action_group_participants);
                    item.setVisible(true);

                    item = menu.findItem(R.id.action_call);
                    item.setVisible(false);
                }
            } else {
                if (MessageRepository.isUnknownContact(getActivity(),
                        senderNumber)) {
                    item = menu.findItem(R.id.add_to_contact_action);
                } else {
                    item = menu.findItem(R.id.view_contact_action);
                }

                item.setVisible(true);
            }
        }

        MenuItem reportItem = menu.findItem(R.id.report_as_spam);

        // Report as spam is visible only while incoming screening is on. The final default-SMS
        // check below can still hide it.
        reportItem
                .setVisible(messageRepository.isScreeningIncomingMessages());
        // This branch applies to devices without a touch screen. The else branch hides the
        // compose and edit actions on touch devices.
        if (!isTouchDevice) {
            if (!isItemSelected) {
                MenuItem callMenuItem = menu
                        .findItem(R.id.action_call);
                callMenuItem.setVisible(false);
                MenuItem deleteMenuItem = menu
                        .findItem(R.id.action_delete);
                deleteMenuItem.setVisible(false);

                // Paste is hidden when there is no primary clip and shown when the clip has at
                // least one item. A clip with zero items leaves the inflated visibility as it is.
                ClipboardManager clipboard = (ClipboardManager) this.getActivity()
                        .getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                if (clip == null) {
                    menu.findItem(R.id.action_paste).setVisible(false);
                } else {
                    if (clip.getItemCount() > 0) {
                        MenuItem pasteItem = menu
                                .findItem(R.id.action_paste);
                        pasteItem.setVisible(true);
                    }
                }
            }

            if (isTextSelectionMode) {
                menu.findItem(R.id.add_to_contact_action).setVisible(false);
                menu.findItem(R.id.view_contact_action).setVisible(false);

            }

            // Three cases: a non-empty reply with no selection offers select and select all; an
            // empty selection with neither mode hides the selection and delete items; text
            // selection mode with nothing selected hides copy and cut but keeps select all.
            if (replyEditText.getText().toString().length() > 0
                    && !isTextSelectionMode && !isItemSelected) {
                menu.findItem(R.id.select).setVisible(true);

                menu.findItem(R.id.action_select_all).setVisible(true);

                MenuItem menuItem = menu
                        .findItem(R.id.add_to_contact_action);
                menuItem.setVisible(false);
            } else if (TextUtils.isEmpty(selectedText) && !isTextSelectionMode
                    && !isItemSelected) {
                menu.findItem(R.id.select).setVisible(false);
                menu.findItem(R.id.action_select_all).setVisible(false);
                menu.findItem(R.id.add_to_contact_action).setVisible(false);

                MenuItem deleteItem = menu.findItem(R.id.action_delete);
                deleteItem.setVisible(false);
            } else if (TextUtils.isEmpty(selectedText) && isTextSelectionMode) {
                menu.findItem(R.id.action_copy).setVisible(false);
                menu.findItem(R.id.action_cut).setVisible(false);
                menu.findItem(R.id.action_select_all).setVisible(true);
            }

            // Copy and forward act only on the message at selectedPosition, so both are hidden
            // when more than one message is selected.
            if (isItemSelected && conversationAdapter.getSelectedCount() > 1) {
                menu.findItem(R.id.action_copy).setVisible(false);
                MenuItem forward = menu.findItem(R.id.action_forward);
                forward.setVisible(false);
            }

        } else {
            // Touch devices use the on-screen send button and touch text handling, so the send,
            // paste, select and delete items are hidden.
            MenuItem menuItem = menu
                    .findItem(R.id.send);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.view_contact_action);
            menuItem.setVisible(false);

            menuItem = menu
                    .findItem(R.id.action_paste);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.select);

            menuItem.setVisible(false);

            menuItem = menu
                    .findItem(R.id.action_select_all);
            menuItem.setVisible(false);

            menuItem = menu
                    .findItem(R.id.action_delete);
            menuItem.setVisible(false);
        }
        // Runs last, so it overrides the visibility set above. Without default-SMS status, delete
        // and report are always hidden, and either the compose actions or copy and forward are
        // hidden as well.
        if (!getActivity().getPackageName().equals(
                Sms.getDefaultSmsPackage(getActivity()))) {
            MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);
            deleteMenuItem.setVisible(false);

            reportItem.setVisible(false);
            if (!isItemSelected) {
                MenuItem pasteMenuItem = menu
                        .findItem(R.id.action_paste);
                pasteMenuItem.setVisible(false);
                MenuItem sendMenuItem = menu
                        .findItem(R.id.send);
                sendMenuItem.setVisible(false);
                MenuItem contactInfoMenuItem = menu
                        .findItem(R.id.insert_contact_info);
                contactInfoMenuItem.setVisible(false);
                MenuItem templateItem = menu
                        .findItem(R.id.pre_message_template);
                templateItem.setVisible(false);
                MenuItem callMenuItem = menu
                        .findItem(R.id.action_call);
                callMenuItem.setVisible(false);
            } else {
                menu.findItem(R.id.action_copy).setVisible(false);
                MenuItem forward = menu.findItem(R.id.action_forward);
                forward.setVisible(false);
            }
        }
    }

    /**
     * Always inserts a space first, so an empty field becomes " text". The cursor moves to the
     * end. Nothing happens after the view is destroyed.
     */
    public void appendSuggestion(String suggestion) {

        if (replyEditText != null) {
            String originalString = replyEditText.getText().toString();
            replyEditText.setText(originalString + " " + suggestion);
            replyEditText.setSelection(replyEditText.length());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send) {
            sendMessage();
        } else if (item.getItemId() == R.id.action_call) {
            // Dials only a single recipient: "111,222" splits into 2 parts, so nothing is called.
            if (senderNumber.split(",").length == 1) {
                CallScreeningUtils.makeCall(getActivity(), senderNumber);
            }
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            // Deleting one message needs default-SMS status and a position still inside the list.
            // The adapter is given the message id to confirm. The selection flag is cleared in
            // every case.
            if (getActivity().getPackageName().equalsIgnoreCase(
                    Sms.getDefaultSmsPackage(getActivity()))) {
                if (conversationAdapter.getConversations() != null
                        && conversationAdapter.getConversations().size() > selectedPosition) {
                    ConversationEntry c = conversationAdapter.getConversations()
                            .get(selectedPosition);
                    conversationAdapter.confirmDelete(c.getId());
                }
            } else {
                CallScreeningUtils.showToast(getActivity(), getString(R.string.not_default_sms));
            }
            isItemSelected = false;
            return true;
        } else if (item.getItemId() == R.id.action_forward) {
            // Opens the compose screen with the selected message's body under "message_body". This
            // also needs default-SMS status and an in-range position.
            if (getActivity().getPackageName().equalsIgnoreCase(
                    Sms.getDefaultSmsPackage(getActivity()))) {
                if (conversationAdapter.getConversations() != null
                        && conversationAdapter.getConversations().size() > selectedPosition) {
                    Intent i = new Intent(getActivity(), ComposeMessageActivity.class);
                    i.putExtra("message_body",
                            conversationAdapter.getConversations()
                                    .get(selectedPosition).getBody());
                    startActivity(i);
                }
            } else {
                CallScreeningUtils.showToast(getActivity(),
                        getString(R.string.not_default_sms_string));
            }

            isItemSelected = false;
            return true;
        } else if (item.getItemId() == R.id.add_to_contact_action) {
            try {
                startActivity(
                        CallScreeningUtils
                                .createAddContactIntent(senderNumber));
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "ActivityNotFoundException for "
                        + "CellBroadcastListActivity");
            }
            return true;
        } else if (item.getItemId() == R.id.view_contact_action) {
            // findContactId returns -1 when there is no contact id, and the contact is then opened
            // by number instead.
            int contactId = MessageRepository.findContactId(
                    getActivity(), senderNumber);
            if (contactId != -1) {
                CallScreeningUtils.openContact(getActivity(), contactId);
            } else {
                CallScreeningUtils.openContactByNumber(getActivity(), senderNumber);
            }
            return true;
        } else if (item.getItemId() == R.id.view_details) {
            if (conversationAdapter.getConversations() != null
                    && conversationAdapter.getConversations().size() > selectedPosition) {
                ConversationEntry c = conversationAdapter.getConversations()
                        .get(selectedPosition);
                MessageDetailsDialog detailsDialog = new MessageDetailsDialog(c);
                detailsDialog.show(((AppCompatActivity) getActivity())
                        .getSupportFragmentManager(), "Memory StatusDialog");
            }
            return true;
        } else if (item.getItemId() == R.id.pre_message_template) {
            // With no templates, only a toast is shown. Otherwise any fragment tagged "dialog" is
            // removed first, and the transaction goes on the back stack, so back closes the
            // picker.
            if (preMessageAdapter.getTemplates().size() == 0) {
                CallScreeningUtils.showToast(getActivity(), getString(R.string.no_template_available));
            } else {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                TemplatePickerDialog newFragment = new TemplatePickerDialog();
                newFragment.show(ft, "dialog");
            }
            return true;
        } else if (item.getItemId() == R.id.action_group_participants) {
            // Replaces the message container with the participants list, passing the
            // comma-separated recipient. Back returns to this conversation.
            Fragment fragment = new GroupParticipantsFragment();
            Bundle args = new Bundle();
            args.putString("sender_number", senderNumber);
            fragment.setArguments(args);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.fl_message_view_container, fragment);

            ft.addToBackStack(null);

            ft.commit();
            return true;
        } else if (item.getItemId() == R.id.insert_contact_info) {
            // The result comes back through onActivityResult with request code 1002.
            Intent intent = new Intent("com.android.contacts.action.MULTI_PICK",
                    ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra("mode", 1);
            try {
                startActivityForResult(intent, 1002);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(),
                        R.string.contact_app_not_found,
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (item.getItemId() == R.id.report_as_spam) {
            // Schedules a sync of the recipient's details, deletes every SMS in this thread and
            // pops the back stack, so the screen closes.
            CallDetails details = new CallDetails(senderNumber, "B", "B", false,
                    false, true, true);
            messageRepository.scheduleEntrySync(details, 1);
            isThreadReported = true;
            messageRepository.delete(
                    (Uri.parse("content://sms/")),
                    threadWhereClause, new String[]{threadId});
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        } else if (item.getItemId() == R.id.delete_thread) {
            if (getActivity().getPackageName().equalsIgnoreCase(
                    Sms.getDefaultSmsPackage(getActivity()))) {
                showDeleteDialog();
            } else {
                CallScreeningUtils.showToast(getActivity(), getString(R.string.not_default_sms));
            }
        } else if (item.getItemId() == R.id.action_paste) {
            ClipboardManager clipboard = (ClipboardManager) getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                if (clip.getItemCount() > 0) {
                    // Only the first clip item is pasted, as text even when it holds a link or an
                    // intent.
                    String pasteData = clip.getItemAt(0).coerceToText(getActivity()).toString();
                    // Negative bounds (no selection) count as 0, and reversed bounds are ordered.
                    // Example: start 5 and end 2 replace characters 2..5 with the clip text.
                    // Afterwards the key listener is detached and selection mode ends.
                    int start = Math.max(replyEditText.getSelectionStart(), 0);
                    int end = Math.max(replyEditText.getSelectionEnd(), 0);
                    replyEditText.getText().replace(Math.min(start, end),
                            Math.max(start, end), pasteData, 0,
                            pasteData.length());
                    replyEditText.setOnKeyListener(null);
                    isSelectionActive = false;

                    isTextSelectionMode = false;
                    getActivity().invalidateOptionsMenu();
                }
            }
            return true;
        } else if (item.getItemId() == R.id.select) {
            // Takes a snapshot of the bounds, text and length and sets the anchors to the current
            // cursor. It then attaches this fragment as the key listener, so onKey drives the
            // selection from here on.
            selectedText = "";
            selectionStart = Math.max(replyEditText.getSelectionStart(), 0);
            selectionEnd = Math.max(replyEditText.getSelectionEnd(), 0);
            textLength = replyEditText.getText().toString().length();
            originalText = replyEditText.getText().toString();
            replyEditText.setOnKeyListener(this);
            anchorStart = selectionStart;
            anchorEnd = selectionEnd;
            isTextSelectionMode = true;
            isSelectionActive = true;
            isSelectionStarted = false;
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.action_select_all) {
            // The whole field is selected on screen, while the tracked bounds and selectedText
            // cover only the trimmed text.
            selectedText = "";
            replyEditText.selectAll();
            originalText = replyEditText.getText().toString();
            selectionStart = originalText.indexOf(originalText.trim());
            // Covers the trimmed text, so leading and trailing whitespace is left out of the
            // selection. For example, "hi  " selects 0..2 and " hi" selects 1..3.
            selectionEnd = selectionStart + originalText.trim().length();
            selectedText = replyEditText.getText()
                    .subSequence(selectionStart, selectionEnd).toString();
            isTextSelectionMode = true;
            isSelectionActive = true;
            isSelectionStarted = false;
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.action_copy) {
            // With a selected message, its body is copied (the position is bounds-checked first).
            // Otherwise the tracked selectedText is copied. The selection then collapses to its
            // start and selection mode ends. An out-of-range position does nothing.
            if (!isItemSelected || (conversationAdapter.getConversations() != null
                    && conversationAdapter.getConversations().size() > selectedPosition)) {
                copiedText = isItemSelected ? conversationAdapter
                        .getConversations().get(selectedPosition).getBody()
                        : selectedText;
                copyToClipboard(copiedText);
                selectionEnd = selectionStart;
                replyEditText.setSelection(selectionStart, selectionEnd);
                replyEditText.setOnKeyListener(null);
                isSelectionActive = false;

                isTextSelectionMode = false;
                getActivity().invalidateOptionsMenu();
            }
        } else if (item.getItemId() == R.id.action_cut) {
            // Deletes from the originalText snapshot, not the live text, so StringBuilder.delete
            // needs 0 <= selectionStart <= selectionEnd. Example: "hello world" with bounds 0..5
            // becomes " world", with the cursor at 0.
            copyToClipboard(selectedText);
            StringBuilder builder = new StringBuilder(originalText);
            builder.delete(selectionStart, selectionEnd);
            selectionEnd = selectionStart;
            replyEditText.setText(builder.toString());
            replyEditText.setSelection(selectionStart, selectionEnd);
            replyEditText.setOnKeyListener(null);
            isSelectionActive = false;

            isTextSelectionMode = false;
            getActivity().invalidateOptionsMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the options menu callbacks above would never reach the fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Appends without a separator and moves the cursor to the end. This needs default-SMS status;
     * otherwise only a toast is shown.
     */
    public void appendText(String text) {
        if (getActivity().getPackageName().equals(
                Sms.getDefaultSmsPackage(getActivity()))) {
            replyEditText.setText(replyEditText.getText().append(text));
            replyEditText.setSelection(replyEditText.getText().length());
        } else {
            CallScreeningUtils.showToast(getActivity(), getString(R.string.not_default_sms));
        }
    }

    /**
     * Reads the contact name again for the title and redraws the rows, for example after contact
     * data changes.
     */
    @Override
    public void refresh() {
        updateHeader();
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean clearActiveSelection() {
        if (isSelectionActive) {
            selectionEnd = selectionStart;
            replyEditText.setSelection(selectionStart, selectionEnd);
            replyEditText.setOnKeyListener(null);
            isSelectionActive = false;
            isTextSelectionMode = false;
            getActivity().invalidateOptionsMenu();
            return true;
        }
        return false;
    }

    /**
     * Asks the view model to reload the thread, then jumps to the last message. The argument is
     * !true = false when at the bottom and false otherwise, so the scroll is always immediate.
     */
    public void refreshConversation() {
        smsViewModel.reloadThreadMessages(threadId);
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();

            boolean atBottom = isListAtBottom();
            scrollToLast(atBottom ? !atBottom : atBottom);
        }
    }

    /**
     * Runs the same steps as onCreateView's permitted branch again: input state, a new list and
     * adapter, and the draft.
     */
    public void reloadConversation() {
        updateInputState();

        setupConversationList();

        loadDraft();
    }

    public void updateInputState() {
        // Input is enabled only while this app is the default SMS package. The send button exists
        // only on touch devices.
        if (getActivity().getPackageName().equals(
                Sms.getDefaultSmsPackage(getActivity()))) {
            replyEditText.setEnabled(true);
            replyEditText.setHint(R.string.text_message);
            if (isTouchDevice) {
                sendButton.setEnabled(true);
            }
        } else {
            replyEditText.setEnabled(false);
            replyEditText.setHint(R.string.sending_disabled);
            if (isTouchDevice) {
                sendButton.setEnabled(false);
            }
        }

        // Registers this fragment for key interception. onPause removes the registration.
        if (getActivity() instanceof SendSMSActivity) {
            ((SendSMSActivity) getActivity()).addKeyListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the send button is handled. It is the only view given this listener.
        if (view == sendButton) {
            sendMessage();
        }
    }

    @Override
    public View getKeyView() {
        // Hands the reply field to SendSMSActivity along with this interceptor.
        return replyEditText;
    }

    // Moves the text selection bounds with the D-pad while selecting text in the reply field.
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A length different from textLength means the field was edited since the bounds were
            // set. The selection then collapses to selectionStart, and both anchors reset there.
            if (textLength != replyEditText.getText().toString()
                    .length()) {
                anchorEnd = selectionEnd = selectionStart;
                anchorStart = selectionStart;
                textLength = replyEditText.getText().toString().length();
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // With ordered bounds, the selection grows left when the end is at or before
                    // anchorStart and shrinks from the right otherwise. Example: with anchors at
                    // 3, selection 3..5 becomes 3..4, and 3..3 becomes 2..3. Nothing moves at
                    // position 0.
                    if (selectionStart <= selectionEnd) {
                        if (selectionStart > 0) {
                            if (selectionEnd <= anchorStart) {
                                selectionStart--;
                            } else {
                                selectionEnd--;
                            }
                        }
                    } else {
                        selectionEnd--;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Collapsed or reversed bounds extend the end unless it is already at the text
                    // length. Ordered bounds grow the end past anchorEnd, or move the start right
                    // when the end is at or before anchorEnd. Example: with anchors at 3,
                    // selection 2..3 becomes 3..3.
                    if (selectionStart >= selectionEnd) {
                        if (selectionEnd < 0 || selectionEnd >= textLength) {

                        } else {
                            selectionEnd++;
                        }

                    } else {
                        if (selectionEnd > anchorEnd && selectionEnd < textLength) {
                            selectionEnd++;
                        } else if (selectionEnd <= anchorEnd) {
                            if (selectionStart <= selectionEnd)
                                selectionStart++;
                        }
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // Puts the snapshot text back. With an active selection it then selects from 0
                    // to anchorEnd; otherwise it moves the cursor to the start.
                    replyEditText.setText(originalText);

                    if (isSelectionActive) {
                        selectionStart = 0;
                        selectionEnd = anchorEnd;
                        replyEditText.setSelection(selectionStart, selectionEnd);
                    } else {
                        selectionEnd = selectionStart = 0;
                        replyEditText.setSelection(0);
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // With an active selection it selects from anchorEnd to textLength. Otherwise
                    // the bounds become textLength, and the setSelection after the switch places
                    // the cursor there.
                    replyEditText.setText(originalText);
                    if (isSelectionActive) {
                        selectionStart = anchorEnd;
                        selectionEnd = textLength;
                        replyEditText.setSelection(selectionStart, selectionEnd);
                    } else {
                        selectionStart = textLength;
                        selectionEnd = selectionStart;
                        replyEditText.setSelection(replyEditText.getText()
                                .length() - 1);
                    }
                    break;
                // Other keys return false, so they get their normal handling.
                default:
                    return false;
            }
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                // On key up, the call key dials a single, dialable recipient and consumes the
                // event. Every other released key returns false.
                case KeyEvent.KEYCODE_CALL: {
                    if (senderNumber.split(",").length == 1
                            && !CallScreeningUtils
                            .isNonDialable(senderNumber)) {
                        CallScreeningUtils.makeCall(getActivity(), senderNumber);
                        return true;
                    }
                    break;
                }
                default:
                    return false;
            }
        }
        // Applies the tracked bounds, reads the selected text from start to end and rebuilds the
        // menu in text selection mode.
        replyEditText.setSelection(selectionStart, selectionEnd);
        selectedText = replyEditText.getText()
                .subSequence(selectionStart, selectionEnd).toString();
        isTextSelectionMode = true;
        getActivity().invalidateOptionsMenu();
        return true;
    }

}
