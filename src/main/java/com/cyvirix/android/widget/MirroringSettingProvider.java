/*
 * Draws a one-tap widget that shows whether notification mirroring is active and sends a broadcast
 * to MirroringToggleBroadcastReceiver when tapped. It looks "on" only when the notification
 * listener is enabled, an account exists, and the "mirroring_enabled" setting is true.
 * requestUpdate lets other code redraw every instance by sending this provider a widget-update
 * broadcast, which AppWidgetProvider routes to onUpdate. Adding the first instance and removing
 * the last also send analytics events.
 */
package com.cyvirix.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.MirroringToggleBroadcastReceiver;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;

import app.util.AccountUtil;
import app.util.PendingIntents;

import app.analytics.Analytics;

public class MirroringSettingProvider extends AppWidgetProvider {
	/**
	 * Uses the application instance, so callers need no Context. The explicit intent to this class
	 * means only this provider receives the update, carrying the ids of all its current instances.
	 */
	public static void requestUpdate() {
		AppWidgetManager manager = AppWidgetManager.getInstance(CyvirixApplication.instance);
		int[] ids = manager.getAppWidgetIds(new ComponentName(CyvirixApplication.instance, MirroringSettingProvider.class));
		Intent intent = new Intent(CyvirixApplication.instance, MirroringSettingProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		CyvirixApplication.instance.sendBroadcast(intent);
	}

	private void updateWidget(Context context, int appWidget, AppWidgetManager appWidgetManager) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_mirroring_setting);

		// The account check comes first, so user settings are read only when an account exists.
		boolean mirroringEnabled = AccountUtil.hasAccount() && AccountUtil.UserSettings.getBoolean("mirroring_enabled");

		// Both conditions must hold. The setting on while listener access is off still draws the
		// dimmed strip and the "off" icon.
		if (NotificationMirrorer.isListenerEnabled() && mirroringEnabled) {
			remoteViews.setImageViewResource(R.id.strip, android.R.color.white);
			remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_widget_notifications_on);
		} else {
			remoteViews.setImageViewResource(R.id.strip, R.color.white40);
			remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_widget_notifications_off);
		}

		// A broadcast PendingIntent with request code 0 sends the tap to the receiver, which does
		// the actual toggling.
		remoteViews.setOnClickPendingIntent(R.id.root, PendingIntents.createBroadcast(context, 0, new Intent(context, MirroringToggleBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));

		appWidgetManager.updateAppWidget(appWidget, remoteViews);
	}

	private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			updateWidget(context, id, appWidgetManager);
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		Analytics.newEvent("mirroring_widget_event").putString("type", "disabled").send();
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		Analytics.newEvent("mirroring_widget_event").putString("type", "enabled").send();

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// On enable, every existing instance is drawn at once instead of waiting for the next
		// update.
		updateWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, MirroringSettingProvider.class)));
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}
}
