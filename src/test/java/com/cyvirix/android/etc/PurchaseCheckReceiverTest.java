package com.cyvirix.android.etc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util.AccountUtil;

/** The launch-time purchase check with the billing stand-in, which holds no purchase. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckReceiverTest {
    @Test
    public void checkFindsNoPurchaseAndTheAccountStaysUnpaid() throws Exception {
        TestServer.signIn("check@example.com");
        CyvirixApplication.instance.sendBroadcast(new Intent(CyvirixApplication.instance, PurchaseCheckReceiver.class));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNull(AccountUtil.UserSettings.getString("inapp_purchase_data"));
        assertFalse(AccountUtil.isPro());
    }
}
