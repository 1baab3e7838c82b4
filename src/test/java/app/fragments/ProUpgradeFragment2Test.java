package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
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

/** Pro: the upgrade screen with the billing stand-in (unpaid unless a test pays), the purchase upload, the downgrade. */
@RunWith(RobolectricTestRunner.class)
public class ProUpgradeFragment2Test {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        BillingClient.purchases.clear();
        com.cyvirix.android.TestServer.settle();
    }

    @Test
    public void upgradeScreenShowsThePlansAndAPurchaseStaysUnpaid() throws Exception {
        TestServer.signIn("pro@example.com");
        MainFragment main = AccountFragmentTest.host(new Intent("com.cyvirix.android.VIEW_PRO"));
        ProUpgradeFragment2 pro = (ProUpgradeFragment2) AccountFragmentTest.shown(main);
        ShadowLooper.idleMainLooper();
        assertTrue(pro.billingClient.isReady());
        assertEquals(View.GONE, pro.getView().findViewById(R.id.loading).getVisibility());
        ProUpgradeFragment upgrade = (ProUpgradeFragment) pro.getChildFragmentManager().findFragmentById(R.id.content);
        View plans = upgrade.getView().findViewById(R.id.inapp_purchase_root);
        assertEquals(View.VISIBLE, plans.getVisibility());

        upgrade.getView().findViewById(R.id.monthly).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, plans.getVisibility());
        assertNull(AccountUtil.UserSettings.getString("inapp_purchase_data"));
        assertFalse(AccountUtil.isPro());
    }

    @Test
    public void purchaseIsUploadedInSyncAndTheRefusalKeepsTheAccountUnpaid() throws Exception {
        String key = TestServer.signIn("purchase@example.com");
        // Only a test puts a paid purchase into the billing stand-in.
        BillingClient.purchases.add(new Purchase("{\"productId\":\"android_monthly\",\"purchaseToken\":\"token-1\"}", ""));
        MainFragment main = AccountFragmentTest.host(new Intent("com.cyvirix.android.VIEW_PRO"));
        ProUpgradeFragment2 pro = (ProUpgradeFragment2) AccountFragmentTest.shown(main);
        ShadowLooper.idleMainLooper();
        pro.getChildFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.monthly).performClick();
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
