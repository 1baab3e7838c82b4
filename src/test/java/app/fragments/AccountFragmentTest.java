package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.ui.LaunchActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The account tab (MainFragment with AccountFragment): its rows, the feedback mail and the routing extras. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }

    /** The account tab of LaunchActivity, started with the intent; the activities it starts itself are passed over. */
    static MainFragment host(Intent intent) {
        intent.setClassName("com.cyvirix.android", LaunchActivity.class.getName());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        if (!(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment)) {
            ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_account);
            ShadowLooper.idleMainLooper();
        }
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static Fragment shown(MainFragment main) {
        return main.getChildFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void feedbackMailCarriesTheLogAndRowsOpenTheirScreens() throws Exception {
        TestServer.signIn("account@example.com");
        MainFragment main = host(new Intent());
        assertTrue(shown(main) instanceof AccountFragment);

        main.getView().findViewById(R.id.send_feedback).performClick();
        Intent chooser = shadowOf(main.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:feedback@support.example?subject="));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.cyvirix.fileprovider/cache/log.txt", log.toString());

        main.getView().findViewById(R.id.settings).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof SettingsFragment);
        main.getChildFragmentManager().popBackStackImmediate();
        main.getView().findViewById(R.id.pro).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof ProUpgradeFragment2);
    }

    @Test
    public void endToEndExtrasOpenSettingsWithThePasswordDialog() throws Exception {
        TestServer.signIn("e2e-extra@example.com");
        MainFragment main = host(new Intent().putExtra("end_to_end_no_password", true));
        assertTrue(shown(main) instanceof SettingsFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.label_encryption_enable_prompt),
                shadowOf(dialog).getTitle().toString());
        // The extra is used once.
        assertFalse(main.requireActivity().getIntent().hasExtra("end_to_end_no_password"));
    }
}
