package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rating prompt on the sixth launch, and the Huawei protected apps screen where it exists. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    @Test
    public void promptsOnceOnTheSixthLaunchAndOpensTheStore() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // No account: launches are not counted.
        RatingPrompt.maybePromptRating(activity);
        assertEquals(0, Prefs.getIntValue("rating_launch_count"));

        TestServer.signIn("rate@example.com");
        for (int i = 0; i < 5; i++) {
            RatingPrompt.maybePromptRating(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RatingPrompt.maybePromptRating(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.cyvirix.android",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        RatingPrompt.maybePromptRating(activity);
        assertEquals(6, Prefs.getIntValue("rating_launch_count"));
    }

    @Test
    public void rateWithNoStoreInstalledDoesNotCrash() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestServer.signIn("rate@example.com");
        Prefs.putInt("rating_launch_count", 5);
        shadowOf(CyvirixApplication.instance).checkActivities(true);
        RatingPrompt.maybePromptRating(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Prefs.getBoolean("rating_prompt_shown"));
    }

    @Test
    public void huaweiProtectedAppsOnlyWhereTheScreenExists() {
        assertFalse(HuaweiProtectedApps.isAvailable());
        ComponentName screen = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity");
        shadowOf(CyvirixApplication.instance.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(CyvirixApplication.instance.getPackageManager()).addIntentFilterForActivity(screen,
                new IntentFilter(Intent.ACTION_MAIN));
        assertTrue(HuaweiProtectedApps.isAvailable());
        HuaweiProtectedApps.openProtectedApps();
        assertEquals(screen, shadowOf(CyvirixApplication.instance).getNextStartedActivity().getComponent());
    }
}
