/*
 * Performs the first full download of every synced data type. processIntent returns at once when
 * every per-type bootstrapped flag is set. Otherwise, for each type it deletes the local table,
 * pages through the server list, inserts the parsed items and then sets that type's flag. The
 * largest modified time seen is stored as the starting point for later syncs, after which caches
 * are invalidated and more pushes are loaded. isBootstrapped and reset read and write the same
 * flags.
 */
package com.cyvirix.android.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.base.BaseIntentService;
import app.sync.SyncCache;
import app.sync.SyncType;
import app.model.push.Account2;
import app.model.push.Channel;
import app.model.push.Channel2;
import app.model.push.Chat;
import app.model.push.Push;
import app.model.push.PushTarget;
import app.model.push.BaseObject;
import com.cyvirix.android.etc.MorePushesService;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;
import com.cyvirix.substruct.util.QuietException;
import app.util.HttpClient;
import app.util.AccountUtil;
import app.util.ContentResolverHelper;
import app.util.LocaleFormat;
import com.cyvirix.substruct.util.L;
import app.util.AccountUtil.UserSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads every SyncType from scratch, then always schedules a sync, even when loading fails.
 */
public class BootstrapService extends BaseIntentService {
    @Override
    protected final void processIntent(Intent intent) throws IOException, JSONException {
        // A partly finished earlier run still counts as not bootstrapped. In that case every type,
        // including those already finished, is deleted and fetched again.
        if (isBootstrapped()) {
            return;
        }

        try {
            // Fetch the data
            double highestModified = 0;
            for (SyncType type : SyncType.values()) {
                // Every row of this type's table is removed first, so a re-run does not leave
                // stale rows behind.
                ContentResolverHelper.delete(type.getTableUri(), null, null);

                // Fetch the data
                String page = null;
                do {
                    String url = type == SyncType.PUSHES ?
                            ApiEndpoints.getPushesUrl() :
                            (type == SyncType.DEVICES ? ApiEndpoints.getDevicesUrl() : (type == SyncType.CHATS ? ApiEndpoints.getChatsUrl() : (type == SyncType.GRANTS ? ApiEndpoints.getGrantsUrl() : (type == SyncType.SUBSCRIPTIONS ? ApiEndpoints.getSubscriptionsUrl() : (type == SyncType.CHANNELS ? ApiEndpoints.getChannelsUrl() : null)))));
                    // The first query parameter uses ? and the later ones use &. The cursor is
                    // appended as it was received.
                    url += "?active_only=true";
                    if (!TextUtils.isEmpty(page)) {
                        url += "&cursor=" + page;
                    }
                    if (type == SyncType.PUSHES) {
                        // Pushes are requested one at a time and their cursor is ignored, so only
                        // one page of pushes is fetched here. More pushes are loaded after the
                        // loop.
                        url += "&limit=1";
                    }

                    HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(url).get();
                    if (response.isSuccessful()) {
                        JSONObject json = response.getJson();
                        highestModified = Math.max(applyPage(type, json), highestModified);
                        // isNull is also true for an absent key. Example: a devices page with
                        // cursor abc loops again with &cursor=abc, and a page with a null cursor
                        // ends that type.
                        page = !json.isNull("cursor") && type != SyncType.PUSHES ? json.getString("cursor") : null;
                    } else {
                        // Any failed page aborts the whole run. The finally block still starts
                        // a sync.
                        throw new QuietException("Failed to bootstrap " + url);
                    }
                } while (!TextUtils.isEmpty(page));

                // Mark the type bootstrapped
                UserSettings.putBoolean(LocaleFormat.format("bootstrapped_%s", type.name()), true);
                L.log("Bootstrapped " + type);
            }

            // Apply the highest modified
            UserSettings.putDouble("modified_after", highestModified);
            // notify_after gets the same value as modified_after, so every item downloaded here is
            // at or below both thresholds.
            UserSettings.putDouble("notify_after", highestModified);
            L.log("Bootstrapping complete, highest modified is %f", highestModified);

            // Caches are invalidated only after every insert, so readers that reload see the new
            // rows.
            SyncCache.invalidateCaches();

            MorePushesService.loadMorePushes(Account2.INSTANCE);
            List<Chat> pushes = SyncCache.chats.getAll();
            List<Channel2> ephs = SyncCache.subscriptions.getAll();
            List<Channel> smses = SyncCache.channels.getAll();
            // The capacity is sized to the combined count. Targets are then processed in the order
            // chats, subscriptions, channels.
            List<PushTarget> items = new ArrayList<>(pushes.size() + ephs.size() + smses.size());
            items.addAll(pushes);
            items.addAll(ephs);
            items.addAll(smses);
            for (PushTarget item : items) {
                // Loads up to 20 more pushes for each target, one call per target.
                MorePushesService.loadMorePushesWithLimit(item, 20);
            }
        } finally {
            SyncReceiver.scheduleSync();
        }
    }

    /**
     * Inserts every parsable item of one page and returns the largest modified value among them.
     * Items that parse to null are skipped and do not count. Pushes go to PushesProvider and other
     * types to QuatedorProvider, each with the raw JSON. Example: modified values 10.0 and 12.5
     * return 12.5, and an empty array returns 0.0. A missing array key throws JSONException.
     */
    private static double applyPage(SyncType type, JSONObject json) throws JSONException {
        double highestModified = 0.0;
        JSONArray items = json.getJSONArray(type.getApiName());
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            BaseObject syncable = type.parse(item);
            if (syncable != null) {
                if (type == SyncType.PUSHES) {
                    PushesProvider.insertSyncedPush((Push) syncable, item);
                } else {
                    QuatedorProvider.insertSyncable(syncable, item);
                }
                highestModified = Math.max(syncable.modified, highestModified);
            }
        }

        return highestModified;
    }

    /**
     * Shares the class lock with reset, so this check never sees flags that reset has only half
     * cleared. It returns false with no account, and otherwise true only when every type's flag is
     * set.
     */
    public synchronized static boolean isBootstrapped() {
        if (AccountUtil.hasAccount()) {
            for (SyncType type : SyncType.values()) {
                if (!UserSettings.getBoolean(LocaleFormat.format("bootstrapped_%s", type.name()))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Clears every flag, both modified values and the cache, then schedules a sync. It does
     * nothing when signed out.
     */
    public synchronized static void reset() {
        if (AccountUtil.hasAccount()) {
            // Mark all types as not bootstrapped
            for (SyncType type : SyncType.values()) {
                // The keys are built exactly as in isBootstrapped and processIntent: bootstrapped_
                // followed by the type name.
                UserSettings.putBoolean(LocaleFormat.format("bootstrapped_%s", type.name()), false);
            }

            // Reset modified after
            UserSettings.putDouble("modified_after", 0.0);
            UserSettings.putDouble("notify_after", 0.0);

            SyncCache.clearCaches();

            SyncReceiver.scheduleSync();
        }
    }

    /**
     * Starts the service with no extras. processIntent decides whether any work is needed.
     */
    public static void start() {
        Intent intent = new Intent(CyvirixApplication.instance, BootstrapService.class);
        CyvirixApplication.instance.startService(intent);
    }
}
