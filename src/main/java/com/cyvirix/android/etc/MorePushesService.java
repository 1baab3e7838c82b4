/*
 * Fetches the next page of older pushes for one stream and stores them locally, resuming from a
 * paging cursor kept per stream. The cursors live in the "cursors" preference as a JSON object
 * keyed by stream key. loadMorePushes and loadMorePushesWithLimit queue the request. processIntent
 * runs only with an account and a connection: it picks the query from the stream's type, requests
 * one page and inserts every push. It then saves the next cursor, or "done" when the server
 * returns none, and "done" stops later requests for that stream.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.resources.ApiClient;
import com.cyvirix.android.CyvirixApplication;
import app.sync.SyncCache;
import app.sync.SyncType;
import app.model.push.Chat2;
import app.model.push.Chat;
import app.model.push.Channel2;
import app.model.push.Push;
import app.model.push.Channel;
import app.model.push.Account2;
import app.model.push.PushTarget;
import com.cyvirix.android.base.BaseIntentService;
import app.util.HttpClient;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.network.NetworkUtils;
import app.util.Prefs;
import app.util.AccountUtil;
import com.cyvirix.android.providers.pushes.PushesProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorePushesService extends BaseIntentService {

    @Override
    protected final void processIntent(Intent intent) throws IOException, JSONException {
        if (AccountUtil.hasAccount() && NetworkUtils.isConnected()) {
            PushTarget stream = SyncCache.findSyncable(intent.getStringExtra("stream_key"));
            if (stream == null) {
                L.warn("Stream not found, can't get more pushes");
                return;
            }
            // A limit of 0, which loadMorePushes passes, means the default page size of 100.
            int desiredLimit = intent.getIntExtra("limit", 0);
            JSONObject cursors;
            String all = Prefs.getString("cursors");
            if (TextUtils.isEmpty(all)) {
                cursors = new JSONObject();
            } else {
                cursors = new JSONObject(all);
            }
            String url;
            // The first matching type decides the filter. Each branch starts the query with "?",
            // so the cursor and limit below are appended with "&". For example, the self stream
            // with no cursor gives pushesUrl()?self=true&limit=100.
            if (stream instanceof Account2) {
                url = ApiClient.pushesUrl() + "?self=true";
            } else if (stream instanceof Chat) {
                url = ApiClient.pushesUrl() + "?email=" + Uri.encode(((Chat) stream).contact.email);
            } else if (stream instanceof Chat2) {
                url = ApiClient.pushesUrl() + "?client_iden=" + ((Chat2) stream).client.iden;
            } else if (stream instanceof Channel2) {
                url = ApiClient.pushesUrl() + "?channel_tag=" + ((Channel2) stream).profile.tag;
            } else if (stream instanceof Channel) {
                url = ApiClient.pushesUrl() + "?channel_tag=" + ((Channel) stream).tag;
            } else {
                L.warn("Cannot get more pushes for " + stream);
                return;
            }
            String cursor = cursors.optString(stream.getKey());
            // "done" is written below once the server returns no cursor, so later calls for this
            // stream return without a request.
            if ("done".equals(cursor)) {
                L.info("No more pushes for " + stream);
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
            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(url).get();
            if (!response.isSuccessful()) {
                L.warn("Failed to get more pushes");
                return;
            }
            JSONObject content = response.getJson();
            JSONArray pushesArray = content.getJSONArray(SyncType.PUSHES.getApiName());
            String newCursor = content.optString("cursor");
            List<Push> pushes = new ArrayList<Push>(pushesArray.length());
            List<JSONObject> pushesJson = new ArrayList<JSONObject>(pushesArray.length());
            // Every push is parsed before any is inserted, so a page that fails to parse throws
            // before the database or the saved cursor change.
            for (int i = 0; i < pushesArray.length(); i++) {
                JSONObject pushJson = pushesArray.getJSONObject(i);
                pushes.add((Push) SyncType.PUSHES.parse(pushJson));
                pushesJson.add(pushJson);
            }
            for (int i = 0; i < pushes.size(); i++) {
                PushesProvider.insertSyncedPush(pushes.get(i), pushesJson.get(i));
            }

            // The cursor is saved only after all inserts succeed, so if an insert fails, the same
            // page is requested again on the next call.
            cursors.put(stream.getKey(), TextUtils.isEmpty(newCursor) ? "done" : newCursor);
            Prefs.putString("cursors", cursors.toString());
        }
    }

    public static void loadMorePushes(PushTarget stream) {
        loadMorePushesWithLimit(stream, 0);
    }

    public static void loadMorePushesWithLimit(PushTarget stream, int limit) {
        Intent intent = new Intent(CyvirixApplication.instance, MorePushesService.class);
        intent.putExtra("stream_key", stream.getKey());
        intent.putExtra("limit", limit);
        CyvirixApplication.instance.startService(intent);
    }

}
