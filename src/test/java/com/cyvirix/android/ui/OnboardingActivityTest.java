package com.cyvirix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.OnboardCompleteFragment;
import app.resources.Features;
import app.util.AccountUtil;

/** Onboarding: mirroring -> SMS -> done, and the remote files step with its permission request. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    private static Fragment shown(OnboardingActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static void click(OnboardingActivity activity, int id) {
        shown(activity).getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void skipMirroringThenEnableSmsWithItsPermissionsThenDone() throws Exception {
        TestServer.signIn("onboard@example.com");
        shadowOf(CyvirixApplication.instance.getSystemService(TelephonyManager.class)).setIsSmsCapable(true);
        // The first launch after sign-in starts onboarding.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent started = shadowOf(launch).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, started).setup().get();
        assertTrue(shown(activity) instanceof MirroringOnboardingFragment);

        click(activity, R.id.skip);
        assertFalse(AccountUtil.UserSettings.getBoolean("mirroring_enabled"));

        // Reading was allowed before; sync also needs sending and receiving. The disclosure accepted, the SMS
        // permissions are asked for with code 40; the user first denies them (sync stays off, the step stays),
        // then grants them.
        shadowOf(CyvirixApplication.instance).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS);
        for (int grant : new int[] {-1, 0}) {
            assertTrue(shown(activity) instanceof SmsOnboardingFragment);
            click(activity, R.id.enable);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(40, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertFalse(AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));
            if (grant == 0) {
                shadowOf(CyvirixApplication.instance).grantPermissions(Features.SMS_PERMISSIONS);
            }
            activity.onRequestPermissionsResult(40, new String[] {Manifest.permission.SEND_SMS}, new int[] {grant});
        }
        assertTrue(AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));
        assertTrue(shown(activity) instanceof OnboardCompleteFragment);

        click(activity, R.id.done);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remoteFilesStepFollowsTheGrant() throws Exception {
        TestServer.signIn("onboard-files@example.com");
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        activity.showFragment(new RemoteFilesOnboardingFragment());
        click(activity, R.id.enable);
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Denied: onboarding ends with the feature off.
        activity.onRequestPermissionsResult(42, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {-1});
        assertFalse(AccountUtil.UserSettings.getBoolean("remote_files_enabled"));
        assertTrue(AccountUtil.UserSettings.getBoolean("remote_files_onboarded"));
        assertTrue(shown(activity) instanceof OnboardCompleteFragment);
    }
}
