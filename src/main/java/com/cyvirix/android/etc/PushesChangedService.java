/*
 * Reacts to a change in stored pushes in three steps. First, when a sync cursor exists,
 * processIntent collects pushes flagged as needing a notification and hands them to Notifier.
 * Next, handlePushesUri updates the latest push shown for the affected streams. Last, the inbox
 * and friends widgets are told to reload their lists. handlePushesUri reads the whole pushes URI
 * as "refresh every stream". It reads a single push URI either as a push to compare with each
 * target's latest or, when loading it fails, as a deleted push. refreshStreams reads the newest
 * stored push for each stream and posts one SyncEvent for the batch.
 */
package com.cyvirix.android.etc;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import app.model.push.Account2;
import app.model.push.Push;
import app.model.push.PushTarget;
import app.sync.SyncCache;
import app.sync.SyncType;
import app.util.Events;
import com.cyvirix.android.notifications.Notifier;
import app.util.CursorUtil;
import app.util.ContentResolverHelper;
import com.cyvirix.substruct.util.L;
import app.util.Prefs;
import app.util.AccountUtil;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.widget.FriendsWidgetProvider;
import com.cyvirix.android.widget.InboxWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PushesChangedService extends BaseIntentService {

    @Override
    protected final void processIntent(Intent intent) throws JSONException {
        if (SyncReceiver.hasSyncCursor()) {
            List<Push> pushesToNotify = new ArrayList<Push>();
            // Only pushes modified after this stored time and still flagged needs_notification are
            // picked up.
            double notifyAfter = AccountUtil.UserSettings.getDouble("notify_after");
            Cursor cursor = null;
            try {
                cursor = ContentResolverHelper.queryRows(PushesContract.CONTENT_URI, new String[]{"data"}, "modified>? AND needs_notification=?",
                        new String[]{Double.toString(notifyAfter), "1"}, null);
                while (cursor.moveToNext()) {
                    pushesToNotify.add(Push.fromCursor(cursor));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (pushesToNotify.size() > 0) {
                // The new threshold is the smallest modified time among the found pushes minus
                // one. For pushes modified at 100.5 and 120.0 it becomes 99.5, so both stay above
                // it and are picked up again while still flagged.
                double maxModified = Double.MAX_VALUE;
                for (Push pushToNotify : pushesToNotify) {
                    maxModified = Math.min(maxModified, pushToNotify.modified);
                }
                AccountUtil.UserSettings.putDouble("notify_after", maxModified - 1);
            }
            // Notifier.sync is called even when the list is empty.
            Notifier.sync(pushesToNotify);
        }
        // This runs whether or not a sync cursor exists, and a null data URI does nothing there.
        handlePushesUri(intent.getData());

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(CyvirixApplication.instance);
        int[] inboxIds =
                appWidgetManager.getAppWidgetIds(new ComponentName(CyvirixApplication.instance, InboxWidgetProvider.class));
        if (inboxIds != null) {
            appWidgetManager.notifyAppWidgetViewDataChanged(inboxIds, android.R.id.list);
        }
        int[] friendIds =
                appWidgetManager.getAppWidgetIds(new ComponentName(CyvirixApplication.instance, FriendsWidgetProvider.class));
        if (friendIds != null) {
            appWidgetManager.notifyAppWidgetViewDataChanged(friendIds, android.R.id.list);
        }
    }

    public static void handlePushesUri(Uri uri) throws JSONException {
        if (uri != null && AccountUtil.hasAccount()) {
            // The table URI itself means a bulk change, so every known stream, including the
            // user's own Account2 stream, is refreshed from the database.
            if (uri.equals(PushesContract.CONTENT_URI)) {
                List<PushTarget> streams = new ArrayList<PushTarget>();
                streams.add(Account2.INSTANCE);
                streams.addAll(SyncCache.chats.copyAll());
                streams.addAll(SyncCache.channels.copyAll());
                streams.addAll(SyncCache.subscriptions.copyAll());
                streams.addAll(SyncCache.grants.copyAll());
                streams.addAll(SyncCache.devices.copyAll());
                refreshStreams(streams);
            } else {
                try {
                    Push pushObject = Push.load(uri);
                    for (PushTarget stream : pushObject.getTargets()) {
                        Push streamLatestPushObject = stream.getLatestPush();
                        // A stream's latest push is replaced only by a strictly newer push, so an
                        // equal created time keeps the current one; a SyncEvent is posted for each
                        // stream that changes.
                        if (streamLatestPushObject == null ||
                                streamLatestPushObject.created < pushObject.created) {
                            stream.setLatestPush(pushObject);
                            Events.post(new SyncReceiver.SyncEvent());
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // The push is gone; refresh every stream whose latest push it was
                    String iden = uri.getLastPathSegment();
                    L.info("Updating for deleted push " + iden);
                    List<PushTarget> streams = getStreamsForLatestPush(SyncCache.chats, SyncType.CHATS.getTableUri(), iden);
                    streams.addAll(getStreamsForLatestPush(SyncCache.channels, SyncType.CHANNELS.getTableUri(), iden));
                    streams.addAll(getStreamsForLatestPush(SyncCache.subscriptions, SyncType.SUBSCRIPTIONS.getTableUri(), iden));
                    streams.addAll(getStreamsForLatestPush(SyncCache.grants, SyncType.GRANTS.getTableUri(), iden));
                    streams.addAll(getStreamsForLatestPush(SyncCache.devices, SyncType.DEVICES.getTableUri(), iden));
                    // The table queries above do not cover the self stream, so it is added only
                    // when the deleted iden equals the stored latest_self_push_iden.
                    if (iden.equals(AccountUtil.UserSettings.getString("latest_self_push_iden"))) {
                        streams.add(Account2.INSTANCE);
                    }
                    refreshStreams(streams);
                }
            }
        }
    }

    /**
     * Returns the cached streams whose table row names iden as latest_push_iden. Rows whose iden
     * has no entry in the cache are skipped.
     */
    private static List<PushTarget> getStreamsForLatestPush(SyncCache.EntityCache<?> lookup, Uri uri, String iden) {
        List<PushTarget> streams = new ArrayList<PushTarget>();
        Cursor cursor = null;
        try {
            cursor = ContentResolverHelper.queryRows(uri, new String[]{"iden"}, "latest_push_iden=?", new String[]{iden}, null);
            while (cursor.moveToNext()) {
                PushTarget stream = lookup.getByKey(CursorUtil.getStringOrDefault(cursor, "iden", null));
                if (stream != null) {
                    streams.add(stream);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return streams;
    }

    private static void refreshStreams(List<PushTarget> streams) throws JSONException {
        for (PushTarget stream : streams) {
            Cursor cursor = null;
            try {
                cursor = ContentResolverHelper.queryRows(PushesContract.CONTENT_URI, new String[]{"data", "sync_state"},
                        stream.getSelection(), stream.getSelectionArgs(), "created DESC LIMIT 1");
                if (cursor != null && cursor.moveToFirst()) {
                    stream.setLatestPush(Push.fromCursor(cursor));
                } else {
                    stream.setLatestPush(null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // One event covers the whole batch and is posted even when the list is empty.
        Events.post(new SyncReceiver.SyncEvent());
    }

    public static void requestUpdate(Uri uri) {
        Intent intent = new Intent(CyvirixApplication.instance, PushesChangedService.class);
        intent.setData(uri);
        CyvirixApplication.instance.startService(intent);
    }

}
