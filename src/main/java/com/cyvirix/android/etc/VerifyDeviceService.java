/*
 * Checks that this device is still registered for an account and removes the account's local data
 * when it is not. doWork reads the device_iden stored in the account's user data and looks for it
 * among the devices returned by SyncDevicesService.loadDevices. A match ends the check; otherwise
 * it fetches a token, removes the account with a verification-failure reason and reports a
 * device_deleted event. An account with no stored iden is left untouched.
 */
package com.cyvirix.android.etc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.sync.SyncDevicesService;
import com.cyvirix.android.util.AccountUtils;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.L;

import java.io.IOException;

import org.json.JSONException;

public class VerifyDeviceService extends BaseIntentService {
    public VerifyDeviceService() {
        super("VerifyDeviceService");
    }

    @Override
    protected final void doWork(Intent intent) throws AuthenticatorException, OperationCanceledException, IOException, JSONException {
        String accountName = intent.getStringExtra("authAccount");
        Account account = new Account(accountName, "com.cyvirix");
        L.info("Verifying device for " + account.name);

        AccountManager am = AccountManager.get(this);
        // This is the iden the device is compared against; it is null when the account has no such
        // user data.
        String deviceIden = am.getUserData(account, "device_iden");

        // An empty or missing iden skips the check entirely, so no account is removed.
        if (!TextUtils.isEmpty(deviceIden)) {
            for (Device device : SyncDevicesService.loadDevices(account)) {
                // The first device whose iden equals the stored one returns at once, leaving the
                // account in place.
                if (device.iden.equals(deviceIden)) return;
            }
            L.warn("Device not found, deleting local data");
            // The token is fetched only on the removal path and is handed to removeAccount
            // together with the reason string.
            String accessToken = am.blockingGetAuthToken(account, "default", true);
            AccountUtils.removeAccount(account, accessToken, "device_verification_failed");
            Analytics.EventBuilder event = Analytics.newEvent("device_deleted");
            event.putString("reason", "verification_failed");
            event.report();
        }
    }

    /**
     * Passes only the account name. doWork rebuilds the Account with type com.cyvirix.
     */
    public static void startVerification(Account account) {
        Intent intent = new Intent(CyvirixApplication.instance, VerifyDeviceService.class);
        intent.putExtra("authAccount", account.name);
        CyvirixApplication.instance.startService(intent);
    }
}
