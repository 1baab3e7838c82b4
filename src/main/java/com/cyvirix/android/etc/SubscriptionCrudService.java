/*
 * Creates or deletes channel subscriptions. subscribe() and unsubscribe() start the service with
 * createAction or deleteAction and the tag. handleIntent then either POSTs the tag to the
 * subscriptions endpoint or sends a DELETE to the tag's subscription URL. Each handled request
 * ends in a SubscriptionOperationEvent carrying the intent and a success flag, so listeners can
 * tell which action and tag it concerns. An exception is reported and also ends in a failed event.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.auth.User;
import com.cyvirix.android.util.WebSetup;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.Event;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.L;

import org.json.JSONObject;

public class SubscriptionCrudService extends BaseIntentService {

    public static final String createAction = AndroidConstants.actionKey("create");
    public static final String deleteAction = AndroidConstants.actionKey("delete");

    /**
     * Both extras are built from the same "tag" argument to extraKey.
     */
    public static final String createTagExtra = AndroidConstants.extraKey("tag");
    public static final String deleteTagExtra = AndroidConstants.extraKey("tag");

    public SubscriptionCrudService() {
        super("ChannelCrudService");
    }

    public static void subscribe(String tag) {
        L.info("Attempting to subscribe to channel %s", tag);
        Intent intent = new Intent(CyvirixApplication.instance, SubscriptionCrudService.class);
        intent.setAction(createAction);
        intent.putExtra(createTagExtra, tag);
        CyvirixApplication.instance.startService(intent);
    }

    public static void unsubscribe(String tag) {
        L.info("Attempting to remove subscription %s", tag);
        Intent intent = new Intent(CyvirixApplication.instance, SubscriptionCrudService.class);
        intent.setAction(deleteAction);
        intent.putExtra(deleteTagExtra, tag);
        CyvirixApplication.instance.startService(intent);
    }

    @Override
    protected final void handleIntent(Intent intent) {
        try {
            // A null action throws here. The catch below reports it and posts a failed event. An
            // unknown action posts no event.
            if (intent.getAction().equals(createAction)) {
                L.info("Creating subscription");
                String tag = intent.getStringExtra(createTagExtra);
                JSONObject post = new JSONObject();
                post.put("channel_tag", tag);

                Requests.Response response = Requests.createAuthenticated(ApiEndpoints.getSubscriptionsUrl()).post(post);

                if (response.isSuccessful()) {
                    L.info("Subscription created successfully");
                    response.getJson().put("owner_iden", User.getUserIden());

                    Analytics.newEvent("subscribed")
                            .putString("channel_tag", tag)
                            .report();

                    WebSetup.channelsEntry.runSetupTask();
                    // Posted only after the setup task call returns, so a throw there turns the
                    // outcome into a failed event through the catch.
                    EventBus.post(new SubscriptionOperationEvent(this, intent, true));
                } else {
                    L.error("Subscribing failed");
                    EventBus.post(new SubscriptionOperationEvent(this, intent, false));
                }
            } else if (intent.getAction().equals(deleteAction)) {
                L.info("Deleting subscription");
                // The tag goes into the URL, not a request body, and reaches getSubscriptionUrl
                // unchecked.
                String url = ApiEndpoints.getSubscriptionUrl(intent.getStringExtra(deleteTagExtra));
                Requests.Response response = Requests.createAuthenticated(url).delete();

                // A 404 means the subscription is already gone
                if (!response.isSuccessful() && response.getStatusCode() != 404) {
                    L.error("Unfollowing failed, url : %s", url);
                    EventBus.post(new SubscriptionOperationEvent(this, intent, false));
                } else {
                    // Listeners therefore receive success=true for a 404 as well and cannot tell
                    // it apart from an actual deletion.
                    L.info("Subscription deleted successfully");
                    EventBus.post(new SubscriptionOperationEvent(this, intent, true));
                }
            }
        } catch (Exception e) {
            // Covers JSON errors and failures from the request calls. The failed event still goes
            // out, so a listener waiting on this intent gets an answer.
            Errors.reportThrowable(e);
            EventBus.post(new SubscriptionOperationEvent(this, intent, false));
        }
    }

    /**
     * Holds the originating service, the intent whose action and tag extra identify the operation,
     * and whether it succeeded. service is package-private, while intent and success are public.
     */
    public static class SubscriptionOperationEvent extends Event {
        final SubscriptionCrudService service;
        public final Intent intent;
        public final boolean success;

        public SubscriptionOperationEvent(SubscriptionCrudService service, Intent intent, boolean success) {
            this.service = service;
            this.intent = intent;
            this.success = success;
        }
    }
}
