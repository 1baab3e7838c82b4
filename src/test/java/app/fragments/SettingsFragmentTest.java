package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import app.util.AccountUtil;
import app.util.EndToEndCrypto;
import app.util.Prefs;

/** The settings screen, shown from the account tab: each switch, the tone, the password and the danger zone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }

    private SettingsFragment open() {
        MainFragment main = AccountFragmentTest.host(new Intent());
        main.getView().findViewById(R.id.settings).performClick();
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) AccountFragmentTest.shown(main);
    }

    private static CompoundButton switchOf(SettingsFragment f, int id) {
        return f.getView().findViewById(id).findViewById(R.id.settings_option_switch);
    }

    private static void click(SettingsFragment f, int id) {
        f.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog positive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void enterPassword(SettingsFragment f, String password) {
        click(f, R.id.end_to_end_encryption);
        positive();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(password);
        positive();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void switchesAndToneStoreTheirSettingsAndProSwitchesStayOffForNonPro() throws Exception {
        TestServer.signIn("settings@example.com");
        SettingsFragment f = open();

        switchOf(f, R.id.automatic_copy_links_notes).setChecked(true);
        assertTrue(AccountUtil.UserSettings.getBoolean("automatically_copy_links_notes"));
        switchOf(f, R.id.direct_share).setChecked(false);
        assertTrue(AccountUtil.UserSettings.getBoolean("hide_direct_share"));
        switchOf(f, R.id.remote_files).setChecked(true);
        assertTrue(AccountUtil.UserSettings.getBoolean("remote_files_enabled"));
        switchOf(f, R.id.force_foreground_service).setChecked(true);
        assertTrue(AccountUtil.UserSettings.getBoolean("force_foreground_service"));
        switchOf(f, R.id.notifications_vibrate).setChecked(true);
        assertTrue(Prefs.getBoolean("notifications_vibrate"));

        // Not pro: the upsell shows, nothing is stored and the switch goes back off.
        switchOf(f, R.id.clipboard_sync).setChecked(true);
        assertEquals(f.getString(R.string.cyvirix_pro), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(AccountUtil.UserSettings.getBoolean("clipboard_sync_enabled"));
        assertFalse(switchOf(f, R.id.clipboard_sync).isChecked());
        switchOf(f, R.id.dark_mode).setChecked(true);
        assertFalse(AccountUtil.UserSettings.getBoolean("dark_mode"));
        assertFalse(switchOf(f, R.id.dark_mode).isChecked());
        positive();
        assertEquals("com.cyvirix.android.VIEW_PRO", shadowOf(f.getActivity()).getNextStartedActivity().getAction());
        assertFalse(AccountUtil.isPro());

        // Tone picker: a cancel keeps the tone, a pick without a uri (silent) is stored as "silent".
        f.onActivityResult(39, Activity.RESULT_CANCELED, null);
        assertNull(Prefs.getString("notification_tone_uri"));
        f.onActivityResult(39, Activity.RESULT_OK, new Intent());
        assertEquals("silent", Prefs.getString("notification_tone_uri"));
        // With silent chosen, the picker still offers the system's tone as its default.
        SettingsFragment again = open();
        click(again, R.id.notification_sound);
        Intent picker = shadowOf(again.getActivity()).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI));
    }

    @Test
    public void endToEndPasswordEmptyIsRefusedThenSetThenDisabled() throws Exception {
        TestServer.signIn("password@example.com");
        SettingsFragment f = open();

        enterPassword(f, "");
        assertFalse(EndToEndCrypto.isEncryptionEnabled());

        enterPassword(f, "secret");
        assertTrue(EndToEndCrypto.isEncryptionEnabled());
        assertEquals("hello", EndToEndCrypto.decrypt(EndToEndCrypto.encrypt("hello")));

        click(f, R.id.end_to_end_encryption);
        positive();
        assertFalse(EndToEndCrypto.isEncryptionEnabled());
    }

    @Test
    public void clearHistoryDeletesPushesAndSignOutRemovesTheAccount() throws Exception {
        String key = TestServer.signIn("history@example.com");
        TestServer.server.call(key, "POST", "/v2/pushes", new JSONObject().put("type", "note").put("body", "x"));
        SettingsFragment f = open();

        click(f, R.id.clear_history);
        positive();
        waitFor(() -> TestServer.server.call(key, "GET", "/v2/pushes", null).getJSONArray("pushes").length() == 0);

        click(f, R.id.log_out);
        positive();
        waitFor(() -> !AccountUtil.hasAccount());
        // Signing out keeps the account on the server.
        assertEquals("history@example.com", TestServer.server.call(key, "GET", "/v2/users/me", null).getString("email"));
    }

    @Test
    public void deleteAccountDeletesItOnTheServerAndHere() throws Exception {
        String key = TestServer.signIn("delete@example.com");
        SettingsFragment f = open();

        click(f, R.id.delete_account);
        positive();
        waitFor(() -> !AccountUtil.hasAccount());
        try {
            TestServer.server.call(key, "GET", "/v2/users/me", null);
            throw new AssertionError("account still on the server");
        } catch (java.io.IOException expected) {
        }
    }
}
