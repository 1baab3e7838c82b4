package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.SyncReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.sync2.SyncTask;
import app.util.AccountUtil;
import app.util.Events;

/** Pro: the upgrade screen with the real billing client (no Google Play here), the purchase upload, the downgrade. */
@RunWith(RobolectricTestRunner.class)
public class ProUpgradeFragment2Test {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }

    @Test
    public void upgradeScreenWithoutPlayStaysUnpaid() throws Exception {
        TestServer.signIn("pro@example.com");
        MainFragment main = AccountFragmentTest.host(new Intent("com.cyvirix.android.VIEW_PRO"));
        ProUpgradeFragment2 pro = (ProUpgradeFragment2) AccountFragmentTest.shown(main);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(pro.billingClient.isReady());
        assertEquals(View.VISIBLE, pro.getView().findViewById(R.id.loading).getVisibility());
        assertNull(pro.getChildFragmentManager().findFragmentById(R.id.content));
        assertFalse(AccountUtil.isPro());
    }

    @Test
    public void purchaseIsUploadedInSyncAndTheRefusalKeepsTheAccountUnpaid() throws Exception {
        String key = TestServer.signIn("purchase@example.com");
        // Stands in for a paid answer of the billing client: only a test can post it.
        Events.post(new ProUpgradeFragment2.PurchaseSuccessEvent("android_monthly", "token-1"));
        ShadowLooper.idleMainLooper();
        JSONObject stored = new JSONObject(AccountUtil.UserSettings.getString("inapp_purchase_data"));
        assertEquals("token-1", stored.getString("purchaseToken"));

        SyncTask.postSync(new Intent(), new SyncReceiver.AsyncFinisher(null));
        SettingsFragmentTest.waitFor(() -> AccountUtil.UserSettings.getString("inapp_purchase_data") == null);
        assertFalse(AccountUtil.isPro());
        assertFalse(TestServer.server.call(key, "GET", "/v2/users/me", null).getBoolean("pro"));
    }

    @Test
    public void downgradeGoesToTheServerAndKeepsTheLoadingView() throws Exception {
        String key = TestServer.signIn("downgrade@example.com");
        double before = TestServer.server.call(key, "GET", "/v2/users/me", null).getDouble("modified");
        MainFragment main = AccountFragmentTest.host(new Intent());
        ProStatusFragment status = new ProStatusFragment();
        main.getChildFragmentManager().beginTransaction().replace(R.id.content, status).commitNow();

        status.getView().findViewById(R.id.cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, status.proStatusHolder.getVisibility());
        SettingsFragmentTest.waitFor(() -> TestServer.server.call(key, "GET", "/v2/users/me", null).getDouble("modified") > before);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, status.loadingView.getVisibility());
        assertFalse(TestServer.server.call(key, "GET", "/v2/users/me", null).getBoolean("pro"));
    }
}
