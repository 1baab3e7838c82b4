package com.cyvirix.android.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.Urls;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.data.DataCache;
import com.cyvirix.android.data.SyncType;
import com.cyvirix.android.data.model.Channel;
import com.cyvirix.android.data.model.Chat;
import com.cyvirix.android.data.model.PushDetails;
import com.cyvirix.android.data.model.PushItem;
import com.cyvirix.android.data.model.PushStream;
import com.cyvirix.android.data.model.Subscription;
import com.cyvirix.android.data.model.Syncable;
import com.cyvirix.android.etc.MorePushesService;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;
import com.cyvirix.android.util.ApiException;
import com.cyvirix.android.util.ApiRequest;
import com.cyvirix.android.util.ApiResponse;
import com.cyvirix.android.util.Auth;
import com.cyvirix.android.util.ContentHelper;
import com.cyvirix.android.util.Logger;
import com.cyvirix.android.util.Prefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads every SyncType from scratch, then always starts SyncService, even when loading fails.
 */
public class BootstrapService extends BaseIntentService {
    @Override
    protected final void handleIntent(Intent intent) throws IOException, JSONException {
        // Runs only when some type lacks its flag. The loop below refetches every type, including
        // ones already flagged.
        if (isBootstrapped()) {
            return;
        }

        try {
            // Fetch the data
            double highestModified = 0;
            for (SyncType type : SyncType.values()) {
                // Local rows are cleared before the first page, so a failure midway leaves this
                // type partly filled and unflagged.
                ContentHelper.clear(type.uri());

                // Fetch the data
                String page = null;
                do {
                    String url = type == SyncType.PUSHES ?
                            Urls.pushesUrl() :
                            (type == SyncType.DEVICES ? Urls.devicesUrl() : (type == SyncType.CHATS ? Urls.chatsUrl() : (type == SyncType.GRANTS ? Urls.grantsUrl() : (type == SyncType.SUBSCRIPTIONS ? Urls.subscriptionsUrl() : (type == SyncType.CHANNELS ? Urls.channelsUrl() : null)))));
                    url += "?active_only=true";
                    if (!TextUtils.isEmpty(page)) {
                        url += "&cursor=" + page;
                    }
                    if (type == SyncType.PUSHES) {
                        // Pushes request one item and never follow a cursor, so only a single page
                        // is stored here. More are loaded by MorePushesService afterwards.
                        url += "&limit=1";
                    }

                    ApiResponse response = ApiRequest.create(url).get();
                    if (response.isSuccessful()) {
                        JSONObject json = response.getJson();
                        // Keeps the largest modified value over all types. For example, pages
                        // whose highest values are 10.5 and 12.0 leave 12.0.
                        highestModified = Math.max(applyPage(type, json), highestModified);
                        page = !json.isNull("cursor") && type != SyncType.PUSHES ? json.getString("cursor") : null;
                    } else {
                        // Any failed page aborts the whole run. The finally block still starts
                        // SyncService.
                        throw new ApiException("Failed to bootstrap " + url);
                    }
                } while (!TextUtils.isEmpty(page));

                // Mark the type bootstrapped
                Prefs.putBoolean(Prefs.bootstrappedKey(type.name()), true);
                Logger.log("Bootstrapped " + type);
            }

            // Apply the highest modified
            Prefs.putDouble("modified_after", highestModified);
            Prefs.putDouble("notify_after", highestModified);
            Logger.log("Bootstrapping complete, highest modified is %f", highestModified);

            // Reloaded first because the lists read below come from DataCache.
            DataCache.reload();

            MorePushesService.load(PushStream.ALL);
            List<Chat> pushes = DataCache.chats.getAll();
            List<Subscription> ephs = DataCache.subscriptions.getAll();
            List<Channel> smses = DataCache.channels.getAll();
            List<PushItem> items = new ArrayList<>(pushes.size() + ephs.size() + smses.size());
            items.addAll(pushes);
            items.addAll(ephs);
            items.addAll(smses);
            for (PushItem item : items) {
                MorePushesService.loadFor(item, 20);
            }
        } finally {
            SyncService.start();
        }
    }

    /**
     * Stores each item that parses and skips the rest. Returns the page's highest modified value,
     * or 0.0 when the page is empty or nothing parses.
     */
    private static double applyPage(SyncType type, JSONObject json) throws JSONException {
        double highestModified = 0.0;
        JSONArray items = json.getJSONArray(type.key());
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Syncable syncable = SyncService.parse(item, type);
            if (syncable != null) {
                if (type == SyncType.PUSHES) {
                    PushesProvider.store((PushDetails) syncable, item);
                } else {
                    QuatedorProvider.store(syncable, item);
                }
                highestModified = Math.max(syncable.modified, highestModified);
            }
        }

        return highestModified;
    }

    /**
     * True only when signed in and every type's flag is set. It shares the class lock with reset,
     * so it never sees flags partway through a reset.
     */
    public synchronized static boolean isBootstrapped() {
        if (Auth.isSignedIn()) {
            for (SyncType type : SyncType.values()) {
                if (!Prefs.getBoolean(Prefs.bootstrappedKey(type.name()))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Clears every flag, both modified values and the cache, then starts SyncService. It does
     * nothing when signed out.
     */
    public synchronized static void reset() {
        if (Auth.isSignedIn()) {
            // Mark all types as not bootstrapped
            for (SyncType type : SyncType.values()) {
                Prefs.putBoolean(Prefs.bootstrappedKey(type.name()), false);
            }

            // Reset modified after
            Prefs.putDouble("modified_after", 0.0);
            Prefs.putDouble("notify_after", 0.0);

            DataCache.clear();

            SyncService.start();
        }
    }

    public static void start() {
        Intent intent = new Intent(CyvirixApplication.context, BootstrapService.class);
        CyvirixApplication.context.startService(intent);
    }
}
