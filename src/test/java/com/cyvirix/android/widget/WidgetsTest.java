package com.cyvirix.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;
import com.cyvirix.android.ui.LaunchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.List;

import app.model.push.Chat;
import app.model.push.Push;
import app.sync.SyncCache;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The fill-in intent a collection row carries for the host's click on it (RemoteViews keeps it in its actions). */
    private static Intent fillIn(RemoteViews row) throws Exception {
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        for (Object action : (List<?>) actions.get(row)) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                Field response = action.getClass().getDeclaredField("mResponse");
                response.setAccessible(true);
                Field intent = RemoteViews.RemoteResponse.class.getDeclaredField("mFillIntent");
                intent.setAccessible(true);
                return (Intent) intent.get(response.get(action));
            }
        }
        return null;
    }

    /** Taps the row as the host does: the list's template (the tag its apply left) sent with the row's fill-in. */
    private Intent tap(ShadowAppWidgetManager widgets, int widgetId, RemoteViews row) throws Exception {
        ((PendingIntent) widgets.getViewFor(widgetId).findViewById(android.R.id.list).getTag()).send(context, 0, fillIn(row));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(RemoteViews row, Context context, int id) {
        return ((TextView) row.apply(context, new FrameLayout(context)).findViewById(id)).getText().toString();
    }

    @Test
    public void friendsWidgetListsChatsAndOpensTheirStream() throws Exception {
        String apiKey = TestServer.signIn("widget-friends@example.com");
        TestServer.server.createAccount("pal@example.com");
        JSONObject chat = TestServer.server.call(apiKey, "POST", "/v2/chats", new JSONObject().put("email", "pal@example.com"));
        QuatedorProvider.insertSyncable(new Chat(chat), chat);
        SyncCache.clearCaches();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(FriendsWidgetProvider.class, R.layout.widget_friends);
        assertNotNull(widgets.getViewFor(widgetId).findViewById(R.id.add_friend));

        Intent adapterIntent = new Intent(context, FriendsWidgetViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(FriendsWidgetViewsService.class).onGetViewFactory(adapterIntent);
        factory.onCreate();
        factory.onDataSetChanged();

        // The account row comes first, then the chat; a tap carries the chat's stream key to LaunchActivity.
        assertEquals(2, factory.getCount());
        RemoteViews row = factory.getViewAt(1);
        assertEquals(new Chat(chat).getName(), text(row, context, R.id.label));
        assertEquals("pal@example.com", tap(widgets, widgetId, row).getStringExtra("stream_key"));
    }

    @Test
    public void inboxWidgetListsPushesNewestFirstAndOpensTheStream() throws Exception {
        String apiKey = TestServer.signIn("widget-inbox@example.com");
        String palKey = TestServer.server.createAccount("pal2@example.com");
        TestServer.server.call(apiKey, "POST", "/v2/pushes", new JSONObject().put("type", "note").put("title", "Mine").put("body", "self"));
        TestServer.server.call(palKey, "POST", "/v2/pushes", new JSONObject().put("type", "note").put("body", "from a friend").put("email", "widget-inbox@example.com"));
        TestServer.server.call(apiKey, "POST", "/v2/pushes", new JSONObject().put("type", "link").put("title", "L").put("url", "http://x.test/"));
        JSONArray pushes = TestServer.server.call(apiKey, "GET", "/v2/pushes", null).getJSONArray("pushes");
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject json = pushes.getJSONObject(i);
            PushesProvider.insertPush(new Push(json), json);
        }

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(InboxWidgetProvider.class, R.layout.widget_inbox);
        assertNotNull(widgets.getViewFor(widgetId).findViewById(R.id.new_push));

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(InboxWidgetViewsService.class)
                .onGetViewFactory(new Intent(context, InboxWidgetViewsService.class));
        factory.onDataSetChanged();

        assertEquals(3, factory.getCount());
        // Newest first: the link opens its URL, the friend's note opens the friend's stream, the own note comes last.
        assertEquals(Intent.ACTION_VIEW, fillIn(factory.getViewAt(0)).getAction());
        Intent fromFriend = tap(widgets, widgetId, factory.getViewAt(1));
        assertEquals("com.cyvirix.android.VIEW_STREAM", fromFriend.getAction());
        assertEquals("pal2@example.com", fromFriend.getStringExtra("stream_key"));
        assertEquals("self", text(factory.getViewAt(2), context, R.id.description));

        ResolveInfo target = context.getPackageManager().resolveActivity(fromFriend, 0);
        assertEquals(LaunchActivity.class.getName(), target.activityInfo.name);
    }
}
