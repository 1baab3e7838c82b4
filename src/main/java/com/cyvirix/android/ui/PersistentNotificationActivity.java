/*
 * Explains a background-notification problem and offers a fix button whose text and action depend
 * on the Android version. From Android O onward, the button says it opens notification settings
 * and gets a PersistentNotificationClickDelegate. Earlier versions show notification-access text
 * and get a PersistentNotificationDismissDelegate. Static helpers let other classes open this
 * app's "persistent" channel settings, or log the resolved event and open the
 * notification-listener settings.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvirix.android.R;

import app.analytics.Analytics;
import app.base.BaseActivity;
import app.fragments.PersistentNotificationClickDelegate;
import app.fragments.PersistentNotificationDismissDelegate;
import app.util.AndroidUtils;

public class PersistentNotificationActivity extends BaseActivity {
    public static void onFixDoneClick(View view) {
        markResolved(view);
    }

    /**
     * A static bridge that lets another class call the private settings opener on a given
     * activity.
     */
    public static void onChannelSettingsClick(PersistentNotificationActivity activity, View view) {
        activity.openChannelSettings(view);
    }

    /**
     * Opens the system page for this package's "persistent" notification channel; that settings
     * action exists only from Android O onward.
     */
    private void openChannelSettings(View view) {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, "persistent");
        startActivity(settingsIntent);
    }

    /**
     * Logs the resolved analytics event first, then sends the user to the notification-listener
     * settings.
     */
    private static void markResolved(View view) {
        Analytics.newEvent("bg_notification_resolved").send();
        AndroidUtils.openNotificationListenerSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is tracked only on first creation, so a rotation doesn't count a second view.
        if (savedInstanceState == null) {
            Analytics.trackScreen("bg_notification_explain");
        }

        setContentView(R.layout.activity_persistent_notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((TextView) findViewById(R.id.fix_desc)).setText(R.string.background_notif_how_fix_desc2);

            ((Button) findViewById(R.id.fix_button)).setText(R.string.label_open_notification_settings);
            findViewById(R.id.fix_button).setOnClickListener(new PersistentNotificationClickDelegate(this));
        } else {
            ((TextView) findViewById(R.id.fix_desc)).setText(R.string.background_notif_how_fix_desc);

            ((Button) findViewById(R.id.fix_button)).setText(R.string.label_use_notification_access);
            findViewById(R.id.fix_button).setOnClickListener(new PersistentNotificationDismissDelegate());
        }
    }
}
