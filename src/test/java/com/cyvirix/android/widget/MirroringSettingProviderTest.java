package com.cyvirix.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.widget.ImageView;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.notifications.mirroring.NotificationMirroringService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class MirroringSettingProviderTest {
    private static int icon(ShadowAppWidgetManager widgets, int id) {
        ImageView view = widgets.getViewFor(id).findViewById(R.id.icon);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapTogglesMirroringAndWidgetShowsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestServer.signIn("widget@example.com");
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMirroringService.class).flattenToString());
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MirroringSettingProvider.class, R.layout.widget_mirroring_setting);
        assertEquals(R.drawable.ic_widget_notifications_off, icon(widgets, id));

        widgets.getViewFor(id).findViewById(R.id.root).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AccountUtil.UserSettings.getBoolean("mirroring_enabled"));
        // The host delivers the update broadcast to this provider (Robolectric hands an explicit one to every provider)
        widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        assertEquals(R.drawable.ic_widget_notifications_on, icon(widgets, id));

        widgets.getViewFor(id).findViewById(R.id.root).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AccountUtil.UserSettings.getBoolean("mirroring_enabled"));
    }
}
