/*
 * Subscribes to a channel by posting its tag to the subscriptions endpoint. The "subscribed"
 * analytics event carrying the tag is sent only when the request succeeds; a failure is silent.
 */
package app.sync2;

import app.analytics.Analytics;
import app.resources.ApiClient;
import app.util.BackgroundTask;
import app.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeChannelTask extends BackgroundTask {

    private final String channelTag;

    public SubscribeChannelTask(String channelTag) {
        this.channelTag = channelTag;
    }

    @Override
    protected void performWork() throws JSONException {
        JSONObject subscription = new JSONObject();
        subscription.put("channel_tag", this.channelTag);

        if (HttpClient.newAuthorizedRequest(ApiClient.subscriptionsUrl()).post(subscription).isSuccessful()) {
            Analytics.newEvent("subscribed").putString("channel_tag", this.channelTag).send();
        }
    }
}
