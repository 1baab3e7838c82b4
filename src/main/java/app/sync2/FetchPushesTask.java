/*
 * Fetches one page of pushes for a single target from the server and stores the ones the local
 * provider doesn't have yet. Paging state lives in user settings under "cursors", a JSON object
 * that maps each target's key to the next server cursor or to "done". Each successful fetch moves
 * that cursor on, so repeated runs walk through later pages until the server stops returning a
 * cursor.
 */
package app.sync2;

import android.net.Uri;
import android.text.TextUtils;

import com.cyvirix.android.providers.pushes.PushesProvider;

import java.util.ArrayList;
import java.util.List;

import app.model.push.Account2;
import app.model.push.Channel;
import app.model.push.Channel2;
import app.model.push.Chat;
import app.model.push.Chat2;
import app.model.push.Push;
import app.model.push.PushTarget;
import app.resources.ApiClient;
import app.sync.SyncType;
import app.util.AccountUtil;
import app.util.AccountUtil.UserSettings;
import app.util.BackgroundTask;
import app.util.HttpClient;
import app.util.HttpClient.HttpResponse;
import app.util.Logger;
import app.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPushesTask extends BackgroundTask {

    private final PushTarget source;
    private final int limit;

    public FetchPushesTask(PushTarget pushSource, int limit) {
        this.source = pushSource;
        this.limit = limit;
    }

    @Override
    protected void performWork() throws JSONException {
        // Without an account or a network the task ends quietly and leaves the cursor untouched.
        if (!AccountUtil.hasAccount() || !NetworkUtils.isNetworkConnected()) {
            return;
        }

        String cursorsJson = UserSettings.getString("cursors");
        JSONObject cursors = TextUtils.isEmpty(cursorsJson) ? new JSONObject() : new JSONObject(cursorsJson);

        // Every branch starts a "?" query, so the cursor and limit below can be appended with "&".
        // Channel2 is tested before Channel, so a source that matches both uses the profile tag.
        String baseUrl;
        if (source instanceof Account2) {
            baseUrl = ApiClient.pushesUrl() + "?self=true";
        } else if (source instanceof Chat) {
            baseUrl = ApiClient.pushesUrl() + "?email=" + Uri.encode(((Chat) source).contact.email);
        } else if (source instanceof Chat2) {
            baseUrl = ApiClient.pushesUrl() + "?client_iden=" + ((Chat2) source).client.iden;
        } else if (source instanceof Channel2) {
            baseUrl = ApiClient.pushesUrl() + "?channel_tag=" + ((Channel2) source).profile.tag;
        } else if (source instanceof Channel) {
            baseUrl = ApiClient.pushesUrl() + "?channel_tag=" + ((Channel) source).tag;
        } else {
            // Other target types have no query form and end the task here.
            Logger.logInfo("Cannot get more pushes for " + source);
            return;
        }

        // optString yields "" for a target never fetched, which requests the first page.
        String cursor = cursors.optString(source.getKey());
        // "done" is stored once the server returns no cursor, so later calls make no request for
        // that target.
        if (TextUtils.equals("done", cursor)) {
            Logger.logDebug("No more pushes for " + source);
        } else {
            if (!TextUtils.isEmpty(cursor)) {
                baseUrl += "&cursor=" + cursor;
            }

            // A limit of zero or less falls back to 100: limit 0 adds "&limit=100", while limit 25
            // adds "&limit=25".
            if (limit > 0) {
                baseUrl += "&limit=" + limit;
            } else {
                baseUrl += "&limit=" + 100;
            }

            HttpResponse response = HttpClient.newAuthorizedRequest(baseUrl).execute();
            // On failure the cursor is not saved, so the next run retries the same page.
            if (!response.isSuccessful()) {
                Logger.logInfo("Failed to get more pushes");
            } else {
                JSONObject json = response.getJson();

                JSONArray array = json.getJSONArray(SyncType.PUSHES.getApiName());
                cursor = json.optString("cursor");

                // All entries are read before any is inserted, so a malformed entry throws before
                // the provider changes or the cursor moves.
                List<Push> pushes = new ArrayList<>(array.length());
                List<JSONObject> pushJson = new ArrayList<>(array.length());

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    pushes.add((Push) SyncType.PUSHES.parse(object));
                    pushJson.add(object);
                }

                for (int i = 0; i < pushes.size(); i++) {
                    Push push = pushes.get(i);
                    JSONObject object = pushJson.get(i);

                    // An IllegalArgumentException from Push.load is taken to mean the push isn't
                    // stored yet; pushes that load are left unchanged.
                    try {
                        Push.load(Push.pushUri(push.iden));
                    } catch (IllegalArgumentException ignored) {
                        PushesProvider.insertPush(push, object);
                    }
                }

                cursors.put(source.getKey(), !TextUtils.isEmpty(cursor) ? cursor : "done");
                UserSettings.putString("cursors", cursors.toString());
            }
        }
    }

}
