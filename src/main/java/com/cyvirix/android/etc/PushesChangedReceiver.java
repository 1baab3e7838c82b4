/*
 * Keeps notifications, each push target's cached latest push and the home-screen widgets in step
 * with the pushes table after it changes. notifyPushesChanged broadcasts a single push URI or the
 * whole-table URI to this receiver. onReceive then runs updateNotifications, updateStreams and
 * updateWidgets in that order on a thread pool. updateStreams either raises one push's targets,
 * requeries the targets whose latest push was a deleted push, or requeries every target. Changes
 * to a stream are announced with SyncReceiver.SyncEvent.
 */
package com.cyvirix.android.etc;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.notifications.Notifier;
import com.cyvirix.android.widget.FriendsWidgetProvider;
import com.cyvirix.android.widget.InboxWidgetProvider;

import app.model.push.Account2;
import app.model.push.Push;
import app.model.push.PushTarget;

import java.util.ArrayList;
import java.util.List;

import com.cyvirix.android.providers.pushes.PushesContract;

import app.sync.SyncCache;
import app.sync.SyncType;

import app.util.BackgroundTask;
import app.util.AccountUtil;
import app.util.ContentResolverHelper;
import app.util.CursorUtil;
import app.util.Events;
import app.util.Logger;

import org.json.JSONException;

public class PushesChangedReceiver extends BroadcastReceiver {
    // Looks up the cached streams whose latest push is the given push.
    private static List<PushTarget> findStreamsWithLatestPush(SyncCache.EntityCache<?> cache, Uri uri, String pushIden) {
        List<PushTarget> streams = new ArrayList<>();
        try (Cursor cursor = ContentResolverHelper.queryRows(uri, new String[]{"iden"}, "latest_push_iden=?", new String[]{pushIden}, null)) {
            while (cursor.moveToNext()) {
                PushTarget stream = cache.getByKey(CursorUtil.getString(cursor, "iden"));
                if (stream != null) {
                    streams.add(stream);
                }
            }
        }
        return streams;
    }

    /**
     * Tells every inbox and friends widget that its list data changed, so each widget reloads its
     * list. A null id array is skipped.
     */
    private static void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(CyvirixApplication.instance);
        int[] inboxWidgetIds = manager.getAppWidgetIds(new ComponentName(CyvirixApplication.instance, InboxWidgetProvider.class));
        if (inboxWidgetIds != null) {
            manager.notifyAppWidgetViewDataChanged(inboxWidgetIds, android.R.id.list);
        }

        int[] friendsWidgetIds = manager.getAppWidgetIds(new ComponentName(CyvirixApplication.instance, FriendsWidgetProvider.class));
        if (friendsWidgetIds != null) {
            manager.notifyAppWidgetViewDataChanged(friendsWidgetIds, android.R.id.list);
        }

    }

    /**
     * The uri is carried as the intent data. PushesContract.CONTENT_URI asks for a full rescan of
     * every stream; any other URI is treated as one push.
     */
    public static void notifyPushesChanged(Uri uri) {
        Intent intent = new Intent(CyvirixApplication.instance, PushesChangedReceiver.class);
        intent.setData(uri);
        CyvirixApplication.instance.sendBroadcast(intent);
    }

    /**
     * Each stream is queried with its own selection, newest created first, limit 1, and stores
     * that push or null when it has none. A single SyncEvent follows the whole list, even an empty
     * one.
     */
    private static void refreshLatestPushes(List<PushTarget> streams) throws JSONException {
        for (PushTarget stream : streams) {
            try (Cursor cursor = ContentResolverHelper.queryRows(PushesContract.CONTENT_URI, new String[]{"data", "sync_state"}, stream.getSelection(), stream.getSelectionArgs(), "created DESC LIMIT 1")) {
                if (cursor != null && cursor.moveToFirst()) {
                    stream.setLatestPush(Push.fromCursor(cursor));
                } else {
                    stream.setLatestPush(null);
                }
            }
        }

        Events.post(new SyncReceiver.SyncEvent());
    }

    private static void updateNotifications() throws JSONException {
        // Nothing is notified until a sync has stored a cursor.
        if (!SyncReceiver.hasSyncCursor()) {
            return;
        }

        List<Push> pushes = new ArrayList<>();
        double notifyAfter = AccountUtil.UserSettings.getDouble("notify_after");
        // Picks pushes that still need a notification and were modified after the stored
        // notify_after mark.
        try (Cursor cursor = ContentResolverHelper.queryRows(PushesContract.CONTENT_URI, new String[]{"data"}, "modified>? AND needs_notification=?", new String[]{Double.toString(notifyAfter), "1"}, null)) {
            while (cursor.moveToNext()) {
                pushes.add(Push.fromCursor(cursor));
            }
        }

        // Moves the mark to 1.0 below the oldest modified time found, so these same pushes still
        // match on the next pass. For example, pushes modified at 1000.5 and 1002.0 store 999.5.
        // Notifier.sync runs even with an empty list.
        if (pushes.size() > 0) {
            double oldestModified = Double.MAX_VALUE;
            for (Push push : pushes) {
                oldestModified = Math.min(oldestModified, push.modified);
            }

            AccountUtil.UserSettings.putDouble("notify_after", oldestModified - 1.0D);
        }

        Notifier.sync(pushes);
    }

    public static void updateStreams(Uri uri) throws JSONException {
        // The class lock serialises concurrent broadcasts, so latest-push reads and writes for one
        // change are not interleaved with another's.
        synchronized (PushesChangedReceiver.class) {
            if (uri == null || !AccountUtil.hasAccount()) {
                return;
            }

            // For a push URI, each target takes the push as its latest only if it has none or its
            // current latest was created strictly earlier. For example, 50 versus 60 is replaced,
            // while 60 versus 60 is kept; a SyncEvent is posted per replacement.
            if (!uri.equals(PushesContract.CONTENT_URI)) {
                try {
                    Push push = Push.load(uri);
                    for (PushTarget stream : push.getTargets()) {
                        Push latestPush = stream.getLatestPush();
                        if (latestPush != null && !(latestPush.created < push.created)) {
                            continue;
                        }

                        stream.setLatestPush(push);
                        Events.post(new SyncReceiver.SyncEvent());
                    }
                } catch (IllegalArgumentException e) {
                    String pushIden = uri.getLastPathSegment();
                    Logger.logInfo("Updating for deleted push " + pushIden);
                    List<PushTarget> streams = findStreamsWithLatestPush(SyncCache.devices, SyncType.DEVICES.getTableUri(), pushIden);
                    streams.addAll(findStreamsWithLatestPush(SyncCache.chats, SyncType.CHATS.getTableUri(), pushIden));
                    streams.addAll(findStreamsWithLatestPush(SyncCache.channels, SyncType.CHANNELS.getTableUri(), pushIden));
                    streams.addAll(findStreamsWithLatestPush(SyncCache.subscriptions, SyncType.SUBSCRIPTIONS.getTableUri(), pushIden));
                    streams.addAll(findStreamsWithLatestPush(SyncCache.grants, SyncType.GRANTS.getTableUri(), pushIden));
                    // The account's own stream is refreshed only when its stored latest self push
                    // is the deleted one.
                    if (pushIden.equals(AccountUtil.UserSettings.getString("latest_self_push_iden"))) {
                        streams.add(Account2.INSTANCE);
                    }

                    refreshLatestPushes(streams);
                }
                return;
            }

            // The whole-table URI refreshes the account plus a copy of every cached stream.
            List<PushTarget> streams = new ArrayList<>();
            streams.add(Account2.INSTANCE);
            streams.addAll(SyncCache.devices.copyAll());
            streams.addAll(SyncCache.chats.copyAll());
            streams.addAll(SyncCache.channels.copyAll());
            streams.addAll(SyncCache.subscriptions.copyAll());
            streams.addAll(SyncCache.grants.copyAll());
            refreshLatestPushes(streams);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // goAsync keeps the broadcast alive while the background task works. The finally block
        // finishes it even when a step throws.
        final PendingResult pendingResult = this.goAsync();
        (new BackgroundTask() {
            @Override
            protected void performWork() throws JSONException {
                try {
                    PushesChangedReceiver.updateNotifications();
                    PushesChangedReceiver.updateStreams(intent.getData());
                    PushesChangedReceiver.updateWidgets();
                } finally {
                    pendingResult.finish();
                }

            }
        }).executeOnThreadPool();
    }

}
