/*
 * Builds the inbox home-screen widget in the same way as the friends widget. The list is fed by
 * InboxWidgetViewsService, the title opens LaunchActivity, and the new-push button opens
 * ShareActivity. onEnabled refreshes all instances of this provider, onUpdate refreshes the given
 * ids, and nothing is drawn while no account exists.
 */
package com.cyvirix.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.android.ui.ShareActivity;

import app.util.AccountUtil;
import app.util.PendingIntents;

public class InboxWidgetProvider extends AppWidgetProvider {
	/**
	 * Public and static so one widget id can be refreshed from elsewhere. The id travels in the
	 * service intent to the list adapter.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		if (AccountUtil.getAccount() == null) return;

		Intent intent = new Intent(context, InboxWidgetViewsService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_inbox);
		views.setRemoteAdapter(android.R.id.list, intent);
		// The template is an empty, mutable Intent, so what a tapped row opens (a URL, a file or a
		// stream view) comes entirely from that row's fill-in intent.
		views.setPendingIntentTemplate(android.R.id.list, PendingIntents.createActivity(context, 100, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

		// Codes 100, 101 and 200 keep these PendingIntents apart from each other and from the
		// friends widget's negative codes, even though both widgets target LaunchActivity.
		views.setOnClickPendingIntent(R.id.title, PendingIntents.createActivity(context, 101, new Intent(context, LaunchActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
		views.setOnClickPendingIntent(R.id.new_push, PendingIntents.createActivity(context, 200, new Intent(context, ShareActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Applies updateWidget to each id, and does nothing for an empty array.
	 */
	private void updateWidgets(Context context, AppWidgetManager manager, int[] widgetIds) {
		for (int id : widgetIds) {
			updateWidget(context, manager, id);
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		updateWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, InboxWidgetProvider.class)));
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}
}
