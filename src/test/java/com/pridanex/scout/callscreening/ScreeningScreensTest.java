/*
 * Drives CallScreeningActivity under Robolectric with taps, dialogs and activity results, and
 * checks that each switch, rule picker and black-list action lands in MessageRepository and shows
 * the expected toast, title or icon. setUp gives the repository a known state before each test:
 * only outgoing call screening is on, and another package is the default SMS app. Each test then
 * calls start(), which builds the activity and drains the main looper. The list helper measures
 * and lays out a RecyclerView so that view holders exist, and row, mainSwitch, indexOf and icon
 * all go through it. dialogView idles first so a DialogFragment that was just shown already has
 * its view.
 */
package com.pridanex.scout.callscreening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.view.CallScreeningActivity;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;


/** The launcher and the call-screening screens, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ScreeningScreensTest {
    /**
     * Reported as the default SMS app unless a test changes it, so the requests that hand the role
     * back are expected to name this package.
     */
    private static final String OTHER_SMS_APP = "com.android.messaging";
    private MessageRepository repo;
    private ActivityController<CallScreeningActivity> controller;
    private CallScreeningActivity activity;

    @Before
    public void setUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Declares a touchscreen here, and keyOnlyRuleDialogOutlivesRotation turns it off again
        // for its key-only path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setIsSmsCapable(true);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
        repo = ((CallScreeningApp) app).getMessageRepository();
        // The four flags match the main list rows 0 to 3 in order: incoming calls, outgoing calls,
        // incoming messages and outgoing messages, as the switch states in the first test show.
        repo.setScreeningIncomingCalls(false);
        repo.setScreeningOutgoingCalls(true);
        repo.setScreeningIncomingMessages(false);
        repo.setScreeningOutgoingMessages(false);
    }

    private void start() {
        // setup() takes the activity through create, start and resume, and the idle then runs
        // whatever those steps posted to the main looper.
        controller = Robolectric.buildActivity(CallScreeningActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id) {
        RecyclerView rv = activity.findViewById(id);
        // measure(0, 0) passes unspecified specs, and laying out into a 1080x1920 box makes the
        // adapter bind rows, so that findViewHolderForAdapterPosition can return holders.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private View row(int listId, int position) {
        // Throws a NullPointerException when the position has no bound holder, for example a row
        // outside the laid-out area.
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private SwitchCompat mainSwitch(int position) {
        return row(R.id.data_recycler_view, position).findViewById(R.id.setting_sw);
    }

    private static void tap(View v) {
        // The press is held around the click so that a listener checking isPressed() treats the
        // change as coming from the user.
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    private View dialogView(String tag) {
        idle();
        // If no fragment carries the tag, the getView call throws.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void mainSwitchesShowStateAndCallSwitchSavesWithToast() {
        start();
        assertEquals(activity.getString(R.string.incoming_calls),
                ((TextView) row(R.id.data_recycler_view, 0).findViewById(R.id.title_list)).getText().toString());
        assertFalse(mainSwitch(0).isChecked());
        assertTrue(mainSwitch(1).isChecked());
        assertFalse(mainSwitch(2).isChecked());
        assertFalse(mainSwitch(3).isChecked());

        // Each switch saves at once and reports the new state in a toast, so the toast text shows
        // which direction was saved.
        tap(mainSwitch(0));
        assertTrue(repo.isScreeningIncomingCalls());
        assertEquals("Incoming call screening enabled", ShadowToast.getTextOfLatestToast());
        tap(mainSwitch(1));
        assertFalse(repo.isScreeningOutgoingCalls());
        assertEquals("Outgoing call screening disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageSwitchAsksForDefaultSmsRoleAndFollowsTheAnswer() {
        start();
        PackageManager pm = activity.getPackageManager();
        ComponentName sendSms = new ComponentName(activity, SendSMSActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        // Turning incoming message screening on first asks for the default SMS role with request
        // code 1, naming this package, and SendSMSActivity is already enabled before any answer.
        tap(mainSwitch(2));
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());
        assertEquals(activity.getPackageName(), request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(sendSms));

        // The user accepts: this app becomes the default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
        // idle() drains any work the result posts before the flag and the switch are read.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(repo.isScreeningIncomingMessages());
        assertTrue(mainSwitch(2).isChecked());

        // Turning it off gives the role back to the previous app.
        tap(mainSwitch(2));
        request = shadow.getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        // The give-back request names OTHER_SMS_APP, which held the role before this app.
        assertEquals(OTHER_SMS_APP, request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertFalse(repo.isScreeningIncomingMessages());
        assertFalse(mainSwitch(2).isChecked());
        // Once the role has gone back, SendSMSActivity is disabled again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(sendSms));
    }

    @Test
    public void withoutDefaultSmsAppMessageScreeningAsksForTheRole() {
        // With no default SMS app and incoming message screening saved as on, start() alone sends
        // a request with code 1, and tapping the outgoing switch then sends code 2, so the two
        // message switches are told apart by request code.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        repo.setScreeningIncomingMessages(true);
        start();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());

        tap(mainSwitch(3));
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void outgoingMessageSwitchOffSavesOffAndGivesTheRoleBack() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Records OTHER_SMS_APP as the app that gets the role back, while this app holds it.
        repo.setDefaultMessagingApp(OTHER_SMS_APP);
        repo.setScreeningOutgoingMessages(true);
        start();
        assertTrue(mainSwitch(3).isChecked());

        tap(mainSwitch(3));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        assertEquals(OTHER_SMS_APP, request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // The off state is saved right after the tap, before any result arrives, whereas the
        // incoming switch waits for RESULT_OK.
        assertFalse(repo.isScreeningOutgoingMessages());
    }

    @Test
    public void callRulesAreListedAndAPickIsSaved() {
        repo.setScreeningIncomingCalls(true);
        repo.setCallScreeningRule(1);
        repo.setVoiceMailScreeningRule(1);
        start();
        // Tapping the row's title rather than its switch opens the incoming call settings, which
        // list two rows.
        row(R.id.data_recycler_view, 0).findViewById(R.id.title_list).performClick();
        idle();
        assertEquals(activity.getString(R.string.incoming_call_settings), activity.getTitle().toString());
        assertEquals(2, list(R.id.data_recycler_view).getAdapter().getItemCount());

        row(R.id.data_recycler_view, 0).performClick();
        // Rule pickers are DialogFragments tagged "dialog": the checked radio button reflects the
        // saved rule, and picking rb_rule2 saves rule 2 at once with a toast.
        View dialog = dialogView("dialog");
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_rule1)).isChecked());
        dialog.findViewById(R.id.rb_rule2).performClick();
        assertEquals(2, repo.getCallScreeningRule());
        assertEquals("Block calls on the black list", ShadowToast.getTextOfLatestToast());

        row(R.id.data_recycler_view, 1).performClick();
        dialog = dialogView("dialog");
        // The voicemail picker hides the third rule, so only rules 1 and 2 can be picked there.
        assertEquals(View.GONE, dialog.findViewById(R.id.rb_rule3).getVisibility());
        dialog.findViewById(R.id.rb_rule2).performClick();
        assertEquals(2, repo.getVoiceMailScreeningRule());
    }

    @Test
    public void messageRulesPickAndCarrierSwitch() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        repo.setScreeningIncomingMessages(true);
        repo.setCarrierMessageAllowed(true);
        start();
        // Row 2's title opens the message settings, where row 1 is the carrier message switch.
        row(R.id.data_recycler_view, 2).findViewById(R.id.title_list).performClick();
        idle();
        SwitchCompat carrier = row(R.id.data_recycler_view, 1).findViewById(R.id.setting_sw);
        assertTrue(carrier.isChecked());
        carrier.performClick();
        assertFalse(repo.isCarrierMessageAllowed());
        // The rows are drawn again, as after a scroll.
        list(R.id.data_recycler_view).getAdapter().notifyDataSetChanged();
        list(R.id.data_recycler_view);
        assertFalse(repo.isCarrierMessageAllowed());

        row(R.id.data_recycler_view, 0).performClick();
        dialogView("dialog").findViewById(R.id.rb_rule3).performClick();
        // Unlike the voicemail picker, the message rule picker offers rule 3.
        assertEquals(3, repo.getMessageScreeningRule());
    }

    /**
     * Opens the add dialog, types the number, ticks the given checkboxes and submits. The row
     * appears later, so callers wait with Await.until.
     */
    private void addNumber(String number, int... boxes) {
        activity.findViewById(R.id.btn_add_contact).performClick();
        // The add-number dialog is registered under an empty tag.
        View dialog = dialogView("");
        ((EditText) dialog.findViewById(R.id.edit_number)).setText(number);
        for (int box : boxes) {
            ((CheckBox) dialog.findViewById(box)).setChecked(true);
        }
        dialog.findViewById(R.id.button_add).performClick();
    }

    /**
     * Checks every adapter position after a fresh layout and returns -1 when the number is absent,
     * which is why callers test presence with >= 0 and < 0.
     */
    private int indexOf(String number) {
        RecyclerView rv = list(R.id.recycler_view);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            if (number.equals(((TextView) v.findViewById(R.id.text_view_number)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private int icon(String number, int icon) {
        View v = row(R.id.recycler_view, indexOf(number)).findViewById(icon);
        // Returns the drawable resource the icon's background was inflated from, and the gray
        // variants mark directions that are not blocked.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void blackListAddToggleAndDelete() throws InterruptedException {
        start();
        activity.findViewById(R.id.manage_black_list).performClick();
        idle();
        assertEquals(activity.getString(R.string.manage_black_list_caps), activity.getTitle().toString());

        // The ticked boxes set the icons: 5550101 blocks incoming calls and outgoing messages, so
        // those two icons are coloured and the other two are gray.
        addNumber("5550101", R.id.check_call_in, R.id.check_message_out);
        addNumber("5550202", R.id.check_call_out);
        Await.until(() -> indexOf("5550101") >= 0 && indexOf("5550202") >= 0);
        assertEquals(R.drawable.call_in, icon("5550101", R.id.image_view_call_in));
        assertEquals(R.drawable.call_out_gray, icon("5550101", R.id.image_view_call_out));
        assertEquals(R.drawable.message_in_gray, icon("5550101", R.id.image_view_message_in));
        assertEquals(R.drawable.message_out, icon("5550101", R.id.image_view_message_out));
        assertEquals(R.drawable.call_in_gray, icon("5550202", R.id.image_view_call_in));
        assertEquals(R.drawable.call_out, icon("5550202", R.id.image_view_call_out));

        // Expand the first number and turn its outgoing calls on.
        row(R.id.recycler_view, indexOf("5550101")).performClick();
        idle();
        View expanded = row(R.id.recycler_view, indexOf("5550101"));
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.ll_view_expand).getVisibility());
        // In the expanded row, tapping the outgoing call icon blocks that direction too, while
        // incoming calls stay blocked.
        expanded.findViewById(R.id.image_view_call_out).performClick();
        Await.until(() -> icon("5550101", R.id.image_view_call_out) == R.drawable.call_out);
        assertEquals(R.drawable.call_in, icon("5550101", R.id.image_view_call_in));

        // Delete the second number after confirming; a tap on its row while it goes does nothing.
        View deleted = row(R.id.recycler_view, indexOf("5550202"));
        deleted.findViewById(R.id.image_view_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> indexOf("5550202") < 0);
        // deleted still refers to the removed row's view, so this click reaches a row that is no
        // longer in the list and must leave the other number alone.
        deleted.performClick();
        idle();
        assertTrue(indexOf("5550101") >= 0);
    }

    @Test
    @Config(qualifiers = "notouch")
    public void keyOnlyRuleDialogOutlivesRotation() {
        // With the notouch qualifier and no touchscreen feature, the number is added through the
        // add_number menu item, and tapping its row opens a rule dialog tagged "dialog".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        start();
        activity.findViewById(R.id.manage_black_list).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.add_number);
        View add = dialogView("");
        ((EditText) add.findViewById(R.id.edit_number)).setText("5550404");
        ((CheckBox) add.findViewById(R.id.check_call_in)).setChecked(true);
        add.findViewById(R.id.button_add).performClick();
        Await.until(() -> indexOf("5550404") >= 0);
        row(R.id.recycler_view, indexOf("5550404")).performClick();
        idle();
        // recreate() rebuilds the activity, and the restored dialog must still show the number and
        // save to the same black-list entry.
        controller.recreate();
        activity = controller.get();
        View dialog = dialogView("dialog");
        assertEquals("5550404", ((TextView) dialog.findViewById(R.id.phone_number)).getText().toString());
        dialog.findViewById(R.id.call_out).performClick();
        Await.until(() -> repo.getBlacklistRepository().findByNumber("5550404").isOutgoingCallRestricted());
    }

    @Test
    public void blackListRefusesChangesToANumberTheSystemBlocks() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        start();
        activity.findViewById(R.id.manage_black_list).performClick();
        idle();
        addNumber("5550303", R.id.check_call_in);
        Await.until(() -> indexOf("5550303") >= 0);
        ContentValues blocked = new ContentValues();
        blocked.put(BlockedNumbers.COLUMN_ORIGINAL_NUMBER, "5550303");
        // After the app has listed the number, it is also written to the system blocked-numbers
        // provider.
        Host.blockedNumbers().insert(BlockedNumbers.CONTENT_URI, blocked);

        row(R.id.recycler_view, indexOf("5550303")).findViewById(R.id.image_view_delete).performClick();
        // Deleting a number that the system blocks is refused with a toast, and the row stays.
        assertEquals(activity.getString(R.string.contact_cannot_change), ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(indexOf("5550303") >= 0);
    }
}
