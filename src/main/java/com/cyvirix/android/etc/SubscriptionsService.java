package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.ApiConfig;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.analytics.Analytics;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.ApiClient;
import com.cyvirix.android.util.ApiResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that creates or deletes a channel subscription through the API. The static
 * helpers below build the intents it expects.
 */
public class SubscriptionsService extends BaseIntentService {
    @Override
    protected final void handleIntent(Intent intent) throws IOException, JSONException {
        // Any action other than "subscribe" is handled as an unsubscribe, so a new action must be
        // matched before this else branch.
        if (intent.getAction().equals("subscribe")) {
            String channel_tag = intent.getStringExtra(Intent.EXTRA_TEXT);

            JSONObject request = new JSONObject();
            request.put("channel_tag", channel_tag);

            ApiResponse response = ApiClient.request(ApiConfig.subscriptionsUrl()).post(request);
            // The analytics event is sent only when the server accepts the subscription.
            if (response.isSuccess()) {
                Analytics.send(Analytics.createEvent("subscribed", 0L).put("channel_tag", channel_tag));
            }
        } else {
            String subscription_iden = intent.getStringExtra(Intent.EXTRA_TEXT);
            ApiClient.request(ApiConfig.subscriptionUrl(subscription_iden)).delete();
        }
    }

    public static void subscribe(String channel_tag) {
        Intent intent = new Intent(CyvirixApplication.context, SubscriptionsService.class);
        intent.setAction("subscribe");
        intent.putExtra(Intent.EXTRA_TEXT, channel_tag);
        CyvirixApplication.context.startService(intent);
    }

    public static void unsubscribe(String subscription_iden) {
        Intent intent = new Intent(CyvirixApplication.context, SubscriptionsService.class);
        intent.setAction("unsubscribe");
        intent.putExtra(Intent.EXTRA_TEXT, subscription_iden);
        CyvirixApplication.context.startService(intent);
    }
}
