package com.cyvirix.android.etc;

import android.content.Intent;
import android.text.TextUtils;

import com.cyvirix.android.ApiConfig;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.models.ChatLookup;
import com.cyvirix.android.models.SyncableType;
import com.cyvirix.android.models.entities.ChannelStream;
import com.cyvirix.android.models.entities.ChatStream;
import com.cyvirix.android.models.entities.FollowingStream;
import com.cyvirix.android.models.entities.PushObject;
import com.cyvirix.android.models.entities.PushableStream;
import com.cyvirix.android.models.entities.SelfStream;
import com.cyvirix.android.models.entities.Stream;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.ApiClient;
import com.cyvirix.android.util.ApiResponse;
import com.cyvirix.android.util.Log2;
import com.cyvirix.android.util.NetworkState;
import com.cyvirix.android.util.Prefs;
import com.cyvirix.android.util.UserAccount;
import com.cyvirix.android.providers.pushes.PushesProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorePushesService extends BaseIntentService {

    @Override
    protected final void handleIntent(Intent intent) throws IOException, JSONException {
        if (UserAccount.isSignedIn() && NetworkState.isConnected()) {
            Stream stream = ChatLookup.findStream(intent.getStringExtra("stream_key"));
            if (stream == null) {
                Log2.warn("Stream not found, can't get more pushes");
                return;
            }
            int desiredLimit = intent.getIntExtra("limit", 0);
            JSONObject cursors;
            String all = Prefs.getString("cursors");
            if (TextUtils.isEmpty(all)) {
                cursors = new JSONObject();
            } else {
                cursors = new JSONObject(all);
            }
            String url;
            if (stream instanceof SelfStream) {
                url = ApiConfig.getPushesUrl() + "?self=true";
            } else if (stream instanceof ChatStream) {
                url = ApiConfig.getPushesUrl() + "?email=" + ((ChatStream) stream).contact.email;
            } else if (stream instanceof ChannelStream) {
                url = ApiConfig.getPushesUrl() + "?client_iden=" + ((ChannelStream) stream).client.iden;
            } else if (stream instanceof FollowingStream) {
                url = ApiConfig.getPushesUrl() + "?channel_tag=" + ((FollowingStream) stream).channel.tag;
            } else if (stream instanceof PushableStream) {
                url = ApiConfig.getPushesUrl() + "?channel_tag=" + ((PushableStream) stream).tag;
            } else {
                Log2.warn("Cannot get more pushes for " + stream);
                return;
            }
            String cursor = cursors.optString(stream.getKey());
            if ("done".equals(cursor)) {
                Log2.info("No more pushes for " + stream);
                return;
            }
            if (!TextUtils.isEmpty(cursor)) {
                url += "&cursor=" + cursor;
            }
            if (desiredLimit > 0) {
                url += "&limit=" + desiredLimit;
            } else {
                url += "&limit=100";
            }
            ApiResponse response = ApiClient.request(url).get();
            if (!response.isSuccessful()) {
                Log2.warn("Failed to get more pushes");
                return;
            }
            JSONObject content = response.getJson();
            JSONArray pushesArray = content.getJSONArray(SyncableType.PUSHES.getJsonKey());
            String newCursor = content.optString("cursor");
            List<PushObject> pushes = new ArrayList<PushObject>(pushesArray.length());
            List<JSONObject> pushesJson = new ArrayList<JSONObject>(pushesArray.length());
            for (int i = 0; i < pushesArray.length(); i++) {
                JSONObject pushJson = pushesArray.getJSONObject(i);
                pushes.add((PushObject) SyncableType.PUSHES.fromJson(pushJson));
                pushesJson.add(pushJson);
            }
            for (int i = 0; i < pushes.size(); i++) {
                PushesProvider.insertSynced(pushes.get(i), pushesJson.get(i));
            }

            cursors.put(stream.getKey(), TextUtils.isEmpty(newCursor) ? "done" : newCursor);
            Prefs.setString("cursors", cursors.toString());
        }
    }

    public static void loadMorePushes(Stream stream) {
        loadMorePushesWithLimit(stream, 0);
    }

    public static void loadMorePushesWithLimit(Stream stream, int limit) {
        Intent intent = new Intent(CyvirixApplication.context, MorePushesService.class);
        intent.putExtra("stream_key", stream.getKey());
        intent.putExtra("limit", limit);
        CyvirixApplication.context.startService(intent);
    }

}
