/*
 * Fetches channel information from the server and caches it per channel tag.
 * postChannelInfoRequest queues a ChannelInfoRunnable on a background handler thread started on
 * first use. That runnable calls requestChannelInfo, which makes the blocking HTTP request. A
 * successful response replaces the cached JSON for the tag and posts a ChannelInfoEvent; a failure
 * is reported and leaves the cache unchanged.
 */
package push;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ConcurrentHashMap;

import app.resources.ApiClient;
import app.util.BaseEvent;
import app.util.CrashReporter;
import app.util.Events;
import app.util.HttpClient;
import app.util.HttpClient.HttpResponse;
import app.util.NetworkUtils;
import app.util.WrappedException;

import org.json.JSONObject;

public class ChannelInfoRequester {

    public static final ConcurrentHashMap<String, JSONObject> channelInfoCache = new ConcurrentHashMap<>();

    /**
     * Created on the first post and reused, so requests run one at a time on one thread, in post
     * order.
     */
    private static Handler handler = null;

    public static void requestChannelInfo(String channelTag) {
        fetchChannelInfo(channelTag);
    }

    private static void fetchChannelInfo(final String channelTag) {
        // Offline calls return silently, with no report and no event.
        if (!NetworkUtils.isNetworkConnected())
            return;

        try {
            final HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.getChannelInfoUrl(channelTag)).get();
            if (!response.isSuccessful())
                throw new WrappedException("Requesthing channel-info failed");

            final JSONObject channelInfo = response.getJson();
            channelInfoCache.put(channelTag, channelInfo);
            Events.post(new ChannelInfoEvent());
        } catch (final Exception e) {
            CrashReporter.reportException(e);
        }
    }

    public static void postChannelInfoRequest(String channelTag) {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("ChannelInfoRequester");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(new ChannelInfoRunnable(channelTag));
    }

    public static class ChannelInfoEvent extends BaseEvent {

        private ChannelInfoEvent() {
        }

    }

}
