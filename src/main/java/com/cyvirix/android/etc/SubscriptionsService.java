/*
 * Turns subscribe and unsubscribe requests into authorized calls to the subscriptions API. The
 * static helpers hand each request to the service by intent. subscribe and unsubscribe each put
 * their argument in EXTRA_TEXT under their own action and start the service. processIntent reads
 * that extra back and either posts the channel tag or sends a delete for the subscription iden.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import app.resources.ApiClient;
import com.cyvirix.android.CyvirixApplication;
import app.analytics.Analytics;
import com.cyvirix.android.base.BaseIntentService;
import app.util.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsService extends BaseIntentService {
    @Override
    protected final void processIntent(Intent intent) throws IOException, JSONException {
        // Only the exact action "subscribe" posts; any other action, "unsubscribe" included, goes
        // to the delete branch.
        if (intent.getAction().equals("subscribe")) {
            String channel_tag = intent.getStringExtra(Intent.EXTRA_TEXT);

            JSONObject request = new JSONObject();
            request.put("channel_tag", channel_tag);

            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.subscriptionsUrl()).post(request);
            // The analytics event is sent only after a successful response, so a rejected
            // subscribe sends nothing.
            if (response.isSuccessful()) {
                Analytics.send(Analytics.newThrottledEvent("subscribed", 0L).put("channel_tag", channel_tag));
            }
        } else {
            String subscription_iden = intent.getStringExtra(Intent.EXTRA_TEXT);
            // The same extra key holds the subscription iden here, so callers must pass an iden
            // rather than a channel tag.
            HttpClient.newAuthorizedRequest(ApiClient.getDeleteSubscriptionUrl(subscription_iden)).delete();
        }
    }

    public static void subscribe(String channel_tag) {
        Intent intent = new Intent(CyvirixApplication.instance, SubscriptionsService.class);
        intent.setAction("subscribe");
        intent.putExtra(Intent.EXTRA_TEXT, channel_tag);
        CyvirixApplication.instance.startService(intent);
    }

    public static void unsubscribe(String subscription_iden) {
        Intent intent = new Intent(CyvirixApplication.instance, SubscriptionsService.class);
        intent.setAction("unsubscribe");
        intent.putExtra(Intent.EXTRA_TEXT, subscription_iden);
        CyvirixApplication.instance.startService(intent);
    }
}
