/*
 * Subscribes the user to a channel tag. subscribe() starts the service with the tag, the action
 * "subscribe" and the toast flag set, and doWork then posts the tag to the subscriptions endpoint.
 * Nothing is sent when the sync cache already has a subscription for the tag or when the action
 * differs. On success it may show a toast, runs the channels setup task and reports an analytics
 * event. Failures are only logged, with a toast on some 400 responses.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.R;
import com.cyvirix.android.auth.User;
import app.sync.SyncCache;
import com.cyvirix.android.util.WebSetup;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.services.ToastService;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.Code;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeService extends BaseIntentService {
    private static final String tagExtra = AndroidConstants.extraKey("tag");
    private static final String toastExtra = AndroidConstants.extraKey("toast");

    public SubscribeService() {
        super("SubscribeService");
    }

    @Override
    protected final void doWork(Intent intent) throws JSONException {
        String tag = intent.getStringExtra(tagExtra);
        boolean showToast = intent.getBooleanExtra(toastExtra, false);

        if (SyncCache.subscriptions.getLoadedByKey(tag) == null) {
            // Intents without this exact action are ignored, so any caller other than subscribe()
            // must set it.
            if ("subscribe".equals(intent.getAction())) {
                JSONObject post = new JSONObject();
                post.put("channel_tag", tag);

                Requests.Response response = Requests.createAuthenticated(ApiEndpoints.getSubscriptionsUrl()).post(post);

                if (response.isSuccessful()) {
                    response.getJson().put("owner_iden", User.getUserIden());

                    if (showToast) {
                        ToastService.showFormatted(R.string.info_subscribe_success);
                    }

                    WebSetup.channelsEntry.runSetupTask();

                    Analytics.newEvent("subscribed")
                            .putString("channel_tag", tag)
                            .report();

                } else if (response.getStatusCode() == 400 && showToast) {
                    // getJSONObject throws JSONException when the body has no "error" object, and
                    // that exception leaves doWork.
                    String errorMessage = response.getJson().getJSONObject("error").optString("message");
                    // A 400 whose message starts with "Already subscribed" gets no failure toast
                    // but is still logged. A 400 with the toast flag off falls through to the
                    // plain log below instead.
                    if (!errorMessage.startsWith("Already subscribed")) {
                        ToastService.showFormatted(R.string.info_subscribe_failed);
                    }
                    // For the message "Already subscribed", the log reads "Subscribing failed,
                    // server returned 400 with error message Already subscribed". An empty message
                    // adds nothing.
                    String errorUserMessagePart = Strings.isEmpty(errorMessage) ? "" : Code.format(" with error message %s", errorMessage);
                    L.error("Subscribing failed, server returned " + response.getStatusCode() + errorUserMessagePart);
                } else {
                    L.error("Subscribing failed, server returned " + response.getStatusCode());
                }
            }
        }
    }

    public static void subscribe(String tag) {
        Intent intent = new Intent(BaseApplication.instance, SubscribeService.class);
        intent.setAction("subscribe");
        intent.putExtra(tagExtra, tag);
        intent.putExtra(toastExtra, true);
        BaseApplication.instance.startService(intent);
    }
}
