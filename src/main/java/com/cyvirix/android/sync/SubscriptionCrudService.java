/*
 * Subscribes to and unsubscribes from channels by tag through the server's subscriptions endpoint,
 * running as an intent service. The static subscribe and unsubscribe methods build an intent with
 * the matching action and tag extra and start the service. On the worker, handleIntent sends a
 * POST or DELETE request by action and posts a SubscriptionOperationEvent with the outcome.
 * Callers learn the result only from that event, not from the static calls.
 */
package com.cyvirix.android.sync;

import android.content.Intent;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.CyviRixApplication;
import com.cyvirix.android.auth.User;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.network.Requests$Response;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.L;

import org.json.JSONObject;

public class SubscriptionCrudService extends BaseIntentService {
    public static final String ACTION_CREATE = AndroidConstants.action("create");
    public static final String ACTION_DELETE = AndroidConstants.action("delete");
    public static final String EXTRA_TAG = AndroidConstants.extra("tag");
    public static final String EXTRA_DELETE_TAG = AndroidConstants.extra("tag");

    public SubscriptionCrudService() {
        super("ChannelCrudService");
    }

    /**
     * Returns right after queuing the intent; the network work happens later in handleIntent.
     */
    public static void subscribe(String channelTag) {
        L.info("Attempting to subscribe to channel %s", channelTag);

        Intent intent = new Intent(CyviRixApplication.context, SubscriptionCrudService.class);
        intent.setAction(SubscriptionCrudService.ACTION_CREATE);
        intent.putExtra(SubscriptionCrudService.EXTRA_TAG, channelTag);
        CyviRixApplication.context.startService(intent);
    }

    public static void unsubscribe(String channelTag) {
        L.info("Attempting to remove subscription %s", channelTag);

        Intent intent = new Intent(CyviRixApplication.context, SubscriptionCrudService.class);
        intent.setAction(SubscriptionCrudService.ACTION_DELETE);
        intent.putExtra(SubscriptionCrudService.EXTRA_DELETE_TAG, channelTag);
        CyviRixApplication.context.startService(intent);
    }

    /**
     * An action other than create or delete matches neither branch, so nothing is sent and no
     * event is posted.
     */
    @Override
    protected final void handleIntent(Intent intent) {
        // If anything throws, the error is reported and a failed SubscriptionOperationEvent is
        // posted, so listeners waiting for a result still hear back.
        try {
            // A missing action makes getAction() return null, which throws here and ends in the
            // catch block's failed event.
            if (intent.getAction().equals(ACTION_CREATE)) {
                L.info("Creating subscription");
                String tag = intent.getStringExtra(EXTRA_TAG);
                JSONObject postBody = new JSONObject();
                postBody.put("channel_tag", tag);
                Requests$Response response = Requests.url(ApiEndpoints.subscriptions()).post(postBody);
                if (response.isOk()) {
                    L.info("Subscription created successfully");
                    JSONObject responseObject = response.getJson();
                    // Adds the current user's iden to the parsed response object before analytics
                    // are sent.
                    responseObject.put("owner_iden", User.getIden());
                    Analytics.event("subscribed").put("channel_tag", tag).send();
                    EventBus.post(new SubscriptionCrudService$SubscriptionOperationEvent(this, intent, true));
                } else {
                    L.error("Subscribing failed");
                    EventBus.post(new SubscriptionCrudService$SubscriptionOperationEvent(this, intent, false));
                }
            } else if (intent.getAction().equals(ACTION_DELETE)) {
                L.info("Deleting subscription");
                String url = ApiEndpoints.subscription(intent.getStringExtra(EXTRA_DELETE_TAG));
                Requests$Response response = Requests.url(url).delete();
                // A 404 counts as success, so removing a subscription the server no longer has
                // still reports success to listeners.
                if (response.isOk() || response.getStatusCode() == 404) {
                    L.info("Subscription deleted successfully");
                    EventBus.post(new SubscriptionCrudService$SubscriptionOperationEvent(this, intent, true));
                } else {
                    L.error("Unfollowing failed, url : %s", url);
                    EventBus.post(new SubscriptionCrudService$SubscriptionOperationEvent(this, intent, false));
                }
            }
        } catch (Exception e) {
            Errors.report(e);
            EventBus.post(new SubscriptionCrudService$SubscriptionOperationEvent(this, intent, false));
        }
    }
}
