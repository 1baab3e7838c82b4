package com.cyvirix.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvirix.android.AccountAuthenticatorHost;
import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.Wait;
import com.cyvirix.android.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountAuthenticatorHost.class)
public class AuthenticateActivityTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }

    @Test
    public void pickedGoogleAccountSignsInThroughTheServer() throws Exception {
        String email = "alice@example.com";
        TestServer.server.getBaseUrl();
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account(email, "com.google"), null, null);

        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
        activity.findViewById(R.id.google_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(14, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));

        Wait.until(() -> AccountUtil.getUserIden() != null);
        assertEquals(email, AccountUtil.getAccount().name);
        assertEquals(email, TestServer.server.emailForKey(AccountUtil.getAuthToken()));
        Wait.until(activity::isFinishing);
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyOneAccountIsAllowed() throws Exception {
        TestServer.signIn("bob@example.com");
        // Opened by AccountManager: its caller is told the request was canceled
        int[] errorCode = {0};
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) {}
            @Override public void onRequestContinued() {}
            @Override public void onError(int code, String message) { errorCode[0] = code; }
        });
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.toast_only_one_account), ShadowToast.getTextOfLatestToast());
        assertEquals(AccountManager.ERROR_CODE_CANCELED, errorCode[0]);
    }
}
