package com.cyvirix.android.etc;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.models.ChatLookup;
import com.cyvirix.android.models.StreamStore;
import com.cyvirix.android.models.entities.PushObject;
import com.cyvirix.android.models.entities.SelfStream;
import com.cyvirix.android.models.entities.Stream;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.CursorUtils;
import com.cyvirix.android.util.Database;
import com.cyvirix.android.util.EventBus;
import com.cyvirix.android.util.Log2;
import com.cyvirix.android.util.Prefs;
import com.cyvirix.android.util.UserAccount;
import com.cyvirix.android.notifications.NotificationHelper;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.quatedor.ChannelsContract;
import com.cyvirix.android.providers.quatedor.ChatsContract;
import com.cyvirix.android.providers.quatedor.ClientsContract;
import com.cyvirix.android.providers.quatedor.DevicesContract;
import com.cyvirix.android.providers.quatedor.SubscriptionsContract;
import com.cyvirix.android.widget.FriendsWidgetProvider;
import com.cyvirix.android.widget.InboxWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PushesChangedService extends BaseIntentService {

    @Override
    protected final void handleIntent(Intent intent) throws JSONException {
        if (SyncService.isSynced()) {
            List<PushObject> pushesToNotify = new ArrayList<PushObject>();
            double notifyAfter = Prefs.getDouble("notify_after");
            Cursor cursor = null;
            try {
                cursor = Database.query(PushesContract.CONTENT_URI, new String[]{"data"}, "modified>? AND needs_notification=?",
                        new String[]{Double.toString(notifyAfter), "1"}, null);
                while (cursor.moveToNext()) {
                    pushesToNotify.add(PushObject.fromCursor(cursor));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (pushesToNotify.size() > 0) {
                double maxModified = Double.MAX_VALUE;
                for (PushObject pushToNotify : pushesToNotify) {
                    maxModified = Math.min(maxModified, pushToNotify.modified);
                }
                Prefs.setDouble("notify_after", maxModified - 1);
            }
            NotificationHelper.notifyPushes(pushesToNotify);
        }
        handlePushesUri(intent.getData());

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(CyvirixApplication.context);
        int[] inboxIds =
                appWidgetManager.getAppWidgetIds(new ComponentName(CyvirixApplication.context, InboxWidgetProvider.class));
        if (inboxIds != null) {
            appWidgetManager.notifyAppWidgetViewDataChanged(inboxIds, android.R.id.list);
        }
        int[] friendIds =
                appWidgetManager.getAppWidgetIds(new ComponentName(CyvirixApplication.context, FriendsWidgetProvider.class));
        if (friendIds != null) {
            appWidgetManager.notifyAppWidgetViewDataChanged(friendIds, android.R.id.list);
        }
    }

    public static void handlePushesUri(Uri uri) throws JSONException {
        if (uri != null && UserAccount.isSignedIn()) {
            if (uri.equals(PushesContract.CONTENT_URI)) {
                List<Stream> streams = new ArrayList<Stream>();
                streams.add(SelfStream.INSTANCE);
                streams.addAll(ChatLookup.chats.getAll());
                streams.addAll(ChatLookup.channels.getAll());
                streams.addAll(ChatLookup.subscriptions.getAll());
                streams.addAll(ChatLookup.clients.getAll());
                streams.addAll(ChatLookup.devices.getAll());
                refreshStreams(streams);
            } else {
                try {
                    PushObject pushObject = PushObject.fromUri(uri);
                    for (Stream stream : pushObject.getStreams()) {
                        PushObject streamLatestPushObject = stream.getLatestPush();
                        if (streamLatestPushObject == null ||
                                streamLatestPushObject.created < pushObject.created) {
                            stream.setLatestPush(pushObject);
                            EventBus.post(new StreamEvent());
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // The push is gone; refresh every stream whose latest push it was
                    String iden = uri.getLastPathSegment();
                    Log2.info("Updating for deleted push " + iden);
                    List<Stream> streams = getStreamsForLatestPush(ChatLookup.chats, ChatsContract.CONTENT_URI, iden);
                    streams.addAll(getStreamsForLatestPush(ChatLookup.channels, ChannelsContract.CONTENT_URI, iden));
                    streams.addAll(getStreamsForLatestPush(ChatLookup.subscriptions, SubscriptionsContract.CONTENT_URI, iden));
                    streams.addAll(getStreamsForLatestPush(ChatLookup.clients, ClientsContract.CONTENT_URI, iden));
                    streams.addAll(getStreamsForLatestPush(ChatLookup.devices, DevicesContract.CONTENT_URI, iden));
                    if (iden.equals(Prefs.getString("latest_self_push_iden"))) {
                        streams.add(SelfStream.INSTANCE);
                    }
                    refreshStreams(streams);
                }
            }
        }
    }

    private static List<Stream> getStreamsForLatestPush(StreamStore lookup, Uri uri, String iden) {
        List<Stream> streams = new ArrayList<Stream>();
        Cursor cursor = null;
        try {
            cursor = Database.query(uri, new String[]{"iden"}, "latest_push_iden=?", new String[]{iden}, null);
            while (cursor.moveToNext()) {
                Stream stream = lookup.get(CursorUtils.getString(cursor, "iden", null));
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

    private static void refreshStreams(List<Stream> streams) throws JSONException {
        for (Stream stream : streams) {
            Cursor cursor = null;
            try {
                cursor = Database.query(PushesContract.CONTENT_URI, new String[]{"data", "sync_state"},
                        stream.getSelection(), stream.getSelectionArgs(), "created DESC LIMIT 1");
                if (cursor != null && cursor.moveToFirst()) {
                    stream.setLatestPush(PushObject.fromCursor(cursor));
                } else {
                    stream.setLatestPush(null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        EventBus.post(new StreamEvent());
    }

    public static void requestUpdate(Uri uri) {
        Intent intent = new Intent(CyvirixApplication.context, PushesChangedService.class);
        intent.setData(uri);
        CyvirixApplication.context.startService(intent);
    }

}
