/*
 * Receives the result of sending an SMS, with the guid in EXTRA_TEXT. For the listed error codes
 * it records an analytics event with the code. It then posts an "sms_send_failed" push naming this
 * device, the user and the guid to the ephemerals endpoint, encrypted when enabled. Other result
 * codes send nothing. In every case the cache file named by the guid is deleted.
 */
package com.cyvirix.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.io.File;

import app.analytics.Analytics;
import app.resources.ApiClient;
import app.util.AccountUtil;
import app.util.BackgroundTask;
import app.util.EndToEndCrypto;
import app.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsSentReceiver extends BroadcastReceiver {
    private static void sendFailureReport(final String guid) {
        // The POST runs on the thread pool, so onReceive returns without waiting for it, and the
        // response is not checked.
        new BackgroundTask() {
            @Override
            protected void performWork() throws JSONException {
                JSONObject push = new JSONObject();
                push.put("type", "sms_send_failed");
                push.put("source_device_iden", AccountUtil.getDeviceIden());
                push.put("source_user_iden", AccountUtil.getUserIden());
                push.put("guid", guid);
                JSONObject mode = new JSONObject();
                mode.put("type", "push");
                if (EndToEndCrypto.isEncryptionEnabled()) {
                    JSONObject encryptedPush = new JSONObject();
                    encryptedPush.put("encrypted", true);
                    encryptedPush.put("ciphertext", EndToEndCrypto.encrypt(push.toString()));
                    mode.put("push", encryptedPush);
                } else {
                    mode.put("push", push);
                }
                HttpClient.newAuthorizedRequest(ApiClient.ephemeralsUrl()).post(mode);
            }
        }.executeOnThreadPool();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String guid = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Any code not listed, including success, falls through without a report.
        switch (getResultCode()) {
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            case SmsManager.RESULT_ERROR_NULL_PDU:
            case SmsManager.RESULT_ERROR_NO_SERVICE:
            // 999 is handled the same way as the SmsManager error codes above.
            case 999:
                Analytics.newEvent("sms_send_failed").putInt("code", getResultCode()).send();
                sendFailureReport(guid);
                break;
        }
        // Deleted whatever the result code was; the return value of delete is ignored.
        File cacheFile = new File(context.getCacheDir(), guid);
        if (cacheFile.exists()) cacheFile.delete();
    }
}
