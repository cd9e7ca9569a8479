package com.pridanex.scout.callscreening.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.util.MessageNotifier;
import com.pridanex.scout.callscreening.permission.PermissionManager;
import com.pridanex.scout.callscreening.permission.RuntimePermissionDialog;
import com.pridanex.scout.callscreening.view.adapter.SelectionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Entry activity for messages. It routes incoming intents to a conversation, the conversation list
 * or the compose screen, and it gates everything on runtime permissions.
 */
public class SendSMSActivity extends AppCompatActivity implements
        RuntimePermissionDialog.PermissionDialogListener,
        TemplatePickerDialog.TemplateSelectListener {

    public static final String TAG = SendSMSActivity.class.getName();
    /**
     * Static, so it outlives the activity instance and is replaced on every onCreate.
     */
    public static Toolbar toolbar;

    /**
     * Checked in insertion order by dispatchKeyEvent. The first visible listener that consumes a
     * key stops the search.
     */
    private final List<KeyInterceptor> keyListeners = new ArrayList<>();
    private boolean isTouchDevice;
    private int unreadCount;
    private TextView unreadCountView;
    private MessageRepository repository;

    public SendSMSActivity() {
        this.isTouchDevice = false;
        this.unreadCount = 0;
    }

    /**
     * Drops any query after '?'. For example, "sms:123?body=hi" gives "123".
     */
    private String parseNumberFromUri(Uri uri) {
        String schemeSpecificPart = uri.getSchemeSpecificPart();
        int question = schemeSpecificPart.indexOf('?');
        return question != -1 ? schemeSpecificPart.substring(0, question) : schemeSpecificPart;
    }

    private void showConversation(String threadId, String number, String name, String photo) {
        Bundle args = new Bundle();
        args.putString("thread_id", threadId);
        args.putString("sender_number", number);
        args.putString("sender_name", name);
        args.putString("sender_photo", photo);

        ConversationFragment conversation = new ConversationFragment();
        conversation.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_message_view_container, conversation, "ConversationFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Hidden or null listeners never see the key.
     */
    private boolean dispatchKeyToListener(KeyInterceptor listener, KeyEvent event) {
        if (listener == null || !listener.isVisible()) {
            return false;
        }
        return listener.onKey(listener.getKeyView(), event.getKeyCode(), event);
    }

    @Override
    public void onRequestCancelled(int requestCode) {
        finish();
    }

    void addKeyListener(KeyInterceptor listener) {
        keyListeners.add(listener);
    }

    @Override
    public void onTemplateSelected(String template) {
        ConversationFragment conversation = (ConversationFragment) getSupportFragmentManager().findFragmentByTag("ConversationFragment");
        if (conversation != null) {
            conversation.appendText(template);
        }
    }

    void removeKeyListener(KeyInterceptor listener) {
        keyListeners.remove(listener);
    }

    /**
     * Extras holding a phone number open that conversation directly. Otherwise a data URI opens
     * its existing thread, or else goes to compose.
     */
    void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String phoneNo = extras.getString("phone_no");
            String threadId = extras.getString("thread_id");
            String name = extras.getString("sender_name");

            // The null check is repeated, since TextUtils.isEmpty already treats null as empty.
            if (phoneNo != null && !TextUtils.isEmpty(phoneNo)) {
                String photo = repository.getContactPhotoUris(phoneNo);
                MessageNotifier.clearNotificationsFor(phoneNo);
                if (TextUtils.isEmpty(threadId)) {
                    Cursor cursor = repository.queryMessagesByAddress(phoneNo);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Walks the whole cursor, so the last row's thread id wins.
                        do {
                            threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
                        } while (cursor.moveToNext());
                    }

                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                // Runs even when no thread was found, in which case threadId stays null or empty.
                showConversation(threadId, phoneNo, name, photo);
                return;
            }
        }

        if (intent.getData() != null) {
            Uri data = intent.getData();
            String address = parseNumberFromUri(data);
            String displayName = repository.getContactDisplayNames(address);
            String photo = repository.getContactPhotoUris(address);

            Cursor cursor = repository.queryMessagesByAddress(address);
            // The last row's thread id is used, matching the extras path above.
            if (cursor != null && cursor.moveToFirst()) {
                String threadId = null;
                do {
                    threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
                } while (cursor.moveToNext());
                cursor.close();
                showConversation(threadId, address, displayName, photo);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // No earlier messages to this address means it is a new conversation, so this
                // activity hands off and closes.
                Intent composeIntent = new Intent(this, ComposeMessageActivity.class);
                composeIntent.setData(data);
                startActivity(composeIntent);
                finish();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a release of the CALL key is offered to the interceptors.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
            for (KeyInterceptor listener : keyListeners) {
                if (dispatchKeyToListener(listener, event)) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 comes back from the settings flow. Any permission still missing from set 4
        // closes the activity.
        if (requestCode == 5) {
            int missingCount = PermissionManager.getMissingPermissions(4, this).size();
            if (missingCount != 0) {
                finish();
                return;
            }

            ConversationListFragment listFragment = new ConversationListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_message_view_container, listFragment, TAG);
            transaction.commit();
            handleIntent(getIntent());
        }
    }

    @Override
    public void onBackPressed() {
        boolean hasActiveSelection = false;
        // Back is swallowed when a fragment had an active selection to clear.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectionChecker) {
                hasActiveSelection = ((SelectionChecker) fragment).clearActiveSelection();
                if (hasActiveSelection) {
                    return;
                }
            }
        }
        if (!hasActiveSelection) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);

        Bundle extras = getIntent().getExtras();
        String mimeType = getIntent().getType();

        if (extras != null) {
            if (CallScreeningConstants.MIME_TYPE_TEXT.equals(mimeType)) {
                // A text share without EXTRA_TEXT opens compose with an empty body.
                String sharedText = Objects.toString(getIntent().getExtras().get(CallScreeningConstants.EXTRA_TEXT), null);
                Intent composeIntent = new Intent(this, ComposeMessageActivity.class);
                composeIntent.putExtra(CallScreeningConstants.SHARE_DATA_KEY, sharedText);
                startActivity(composeIntent);
                // The share is forwarded to compose. Execution still continues below this finish()
                // call.
                finish();
            } else if (mimeType != null) {
                Log.d(TAG, mimeType + " Type not supported");
                CallScreeningUtils.showToast(this, getString(R.string.share_not_supported));
            }
        }
        toolbar = findViewById(R.id.toolbar);
        unreadCountView = findViewById(R.id.tv_unread_count);

        CallScreeningApp app = (CallScreeningApp) getApplicationContext();
        repository = app.getMessageRepository();
        isTouchDevice = CallScreeningUtils.isTouchDevice(this);

        if (isTouchDevice) {
            setSupportActionBar(toolbar);
            unreadCountView.setVisibility(View.GONE);
        } else {
            String appName = getResources().getString(R.string.app_name);
            toolbar.setTitle(appName);
        }

        // A restored conversation fragment means the list and the permission check are skipped.
        boolean hasConversation = getSupportFragmentManager().findFragmentByTag("ConversationFragment") != null;
        if (!hasConversation) {
            String[] permissions = PermissionManager.getAllPermissions();
            boolean permissionsOk = PermissionManager.verifyPermissions(this, permissions);
            if (!permissionsOk) {
                RuntimePermissionDialog.showPermissionPopup(PermissionManager.getPhoneRequestType(), this, getString(R.string.app_name));
                // Returns before handleIntent. The list is added, and the intent handled, later in
                // onRequestPermissionsResult or onActivityResult.
                return;
            }

            ConversationListFragment listFragment = new ConversationListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_message_view_container, listFragment, TAG);
            transaction.commit();
        }

        // A recreated activity keeps the screens it restored, so the launch intent is routed once.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.add_new_msg_template).setVisible(false);
        menu.findItem(R.id.add_to_contact_action).setVisible(false);
        menu.findItem(R.id.view_contact_action).setVisible(false);
        menu.findItem(R.id.delete_msg_template).setVisible(false);

        String[] permissions = PermissionManager.getAllPermissions();
        if (PermissionManager.verifyPermissions(this, permissions)) {
            // Queried only with all permissions granted. Otherwise the previous count stays.
            unreadCount = repository.countUnreadSenders();
        }

        if (!isTouchDevice) {
            Toolbar bar = findViewById(R.id.toolbar);
            CharSequence title = bar.getTitle();
            // The badge shows only on the messages tab of the non-touch toolbar.
            if (CallScreeningConstants.MESSAGES_TAB.equals(title)) {
                if (unreadCount > 0) {
                    unreadCountView.setVisibility(View.VISIBLE);
                    unreadCountView.setText(unreadCount + "");
                } else {
                    unreadCountView.setVisibility(View.GONE);
                }
            }
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted. It is ignored, and the activity is
        // not closed.
        if (permissions.length <= 0 || grantResults.length <= 0) {
            return;
        }

        boolean granted = true;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }

        switch (requestCode) {
            // Request 3 only needs to be granted. A denial closes the activity.
            case 3:
                if (granted) {
                    break;
                } else {
                    finish();
                    break;
                }
            // Request 4 is the startup request. A grant adds the conversation list that onCreate
            // skipped and handles the launch intent.
            case 4:
                if (granted) {
                    ConversationListFragment listFragment = new ConversationListFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fl_message_view_container, listFragment, TAG);
                    transaction.commit();
                    handleIntent(getIntent());
                } else {
                    finish();
                }
                break;
            // Request 6 reloads the open conversation once granted.
            case 6:
                if (granted) {
                    ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentByTag("ConversationFragment");
                    if (fragment != null) {
                        fragment.reloadConversation();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Clears only the notifications for this sender. Without extras, every notification is
            // cancelled.
            MessageNotifier.clearNotificationsFor(extras.getString("phone_no"));
        } else {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            MessageNotifier.cancelAllNotifications(nm);
            nm.cancelAll();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        Toolbar bar = findViewById(R.id.toolbar);
        if (!isTouchDevice) {
            bar.setTitle(title);

            // On the messages tab, the badge is shown and the method returns early. Every other
            // path hides it.
            if (title.equals(CallScreeningConstants.MESSAGES_TAB)) {
                unreadCount = repository.countUnreadSenders();
                if (unreadCount > 0) {
                    unreadCountView.setVisibility(View.VISIBLE);
                    unreadCountView.setText(unreadCount + "");
                    return;
                }
            }
        } else {
            super.setTitle(title);
        }
        unreadCountView.setVisibility(View.GONE);
    }

    /**
     * A key handler registered through addKeyListener. It is consulted only while isVisible() is
     * true, and it receives the key on getKeyView().
     */
    public interface KeyInterceptor extends View.OnKeyListener {
        boolean isVisible();
        View getKeyView();
    }
}
