/*
 * Tells the account's other devices that SMS notifications were dismissed. createPendingIntent
 * wraps a start intent for this service, using a request code derived from the address and body.
 * onHandleIntent builds a "dismissal" push for package "sms" with notification id 0 and a null
 * tag, encrypts it when end-to-end encryption is on, and POSTs it to the ephemerals endpoint.
 */
package com.cyvirix.android.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import base.BaseIntentService;

import com.cyvirix.android.CyvirixApplication;

import app.resources.ApiClient;
import app.util.AccountUtil;
import app.util.EndToEndCrypto;
import app.util.HttpClient;
import app.util.PendingIntents;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsNotificationDismissedService extends BaseIntentService {
    public static Intent createIntent() {
        return new Intent(CyvirixApplication.instance, SmsNotificationDismissedService.class);
    }

    public static PendingIntent createPendingIntent(String address, String body) {
        Context context = CyvirixApplication.instance;
        // Objects.hash of one string is 31 + its hashCode, so "a" + "b" gives 3105 + 31 + 1 =
        // 3137. Different texts get different request codes, so FLAG_UPDATE_CURRENT does not merge
        // their pending intents. The intent has no extras, so address and body affect only this
        // code.
        return PendingIntents.createService(context, Objects.hash(address + body) + 1, createIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onHandleIntent(Intent intent) throws JSONException {
        JSONObject push = new JSONObject();
        push.put("type", "dismissal");
        push.put("package_name", "sms");
        // The payload is the same for every dismissal and names no particular message.
        push.put("notification_id", 0);
        push.put("notification_tag", JSONObject.NULL);
        push.put("source_user_iden", AccountUtil.getUserIden());

        JSONObject mode = new JSONObject();
        mode.put("type", "push");
        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject encryptedPush = new JSONObject();
            encryptedPush.put("encrypted", true);
            // Unlike the sending path, the encrypted form carries no readable "type".
            encryptedPush.put("ciphertext", EndToEndCrypto.encrypt(push.toString()));
            mode.put("push", encryptedPush);
        } else {
            mode.put("push", push);
        }
        // The response is not checked, so a failed POST goes unnoticed.
        HttpClient.newAuthorizedRequest(ApiClient.ephemeralsUrl()).post(mode);
    }
}
