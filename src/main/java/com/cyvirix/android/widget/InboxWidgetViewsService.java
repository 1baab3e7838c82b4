/*
 * Supplies the inbox widget's rows from a cursor over the pushes provider. The cursor holds up to
 * 20 non-outgoing pushes with sync_state >= 0, newest modified first. onDataSetChanged closes the
 * old cursor and queries again, onDestroy closes it, and getViewAt decodes one push from the
 * cursor. Each row gets a label and avatar from the sender found in SyncCache, and a click intent
 * that opens the URL, the cached file, or the sender's stream, in that order of preference.
 */
package com.cyvirix.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.sync.SyncCache;

import com.cyvirix.android.R;
import com.squareup.picasso.Picasso;

import app.model.push.Account2;
import app.model.push.Device;
import app.model.push.Push;
import app.model.push.PushTarget;

import com.cyvirix.android.providers.pushes.PushesContract;

import java.io.IOException;

import app.util.AccountUtil;
import app.util.CircleTransformation;
import app.util.IntentFactory;
import app.util.RelativeTimeFormatter;
import app.util.StringUtils;

import app.analytics.Analytics;

public class InboxWidgetViewsService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new InboxViewsFactory(this);
	}

	class InboxViewsFactory implements RemoteViewsFactory {
		private final Context context;
		/**
		 * Null before the first refresh, when no account exists, and after onDestroy. getCount
		 * then reports 0 and getItemId returns 0.
		 */
		private Cursor cursor;

		InboxViewsFactory(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the provider's _id values, and a position the cursor cannot reach yields
			// 0.
			return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(cursor.getColumnIndexOrThrow("_id")) : 0;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			Analytics.trackEventThrottled("widget_active", 24 * 60 * 60 * 1000);

			// Moves the shared cursor to the requested row before Push.fromCursor reads it.
			cursor.moveToPosition(position);
			String packageName = context.getPackageName();
			RemoteViews views = new RemoteViews(packageName, R.layout.stub_widget_row);

			try {
				Push push = Push.fromCursor(cursor);

				PushTarget pushTarget = SyncCache.findSyncable(push.getSender());

				// When no sender is found, the label and avatar keep their layout defaults. The
				// label is the push title, or the sender's name when the title is empty.
				if (pushTarget != null) {
					views.setTextViewText(R.id.label, StringUtils.firstNonEmpty(push.title, pushTarget.getName()));
					if (pushTarget instanceof Device) {
						// A push sent from a Device shows the account's avatar instead of the
						// device's.
						pushTarget = Account2.INSTANCE;
					}
					views.setImageViewResource(R.id.thumbnail, R.drawable.ic_default_person);
					if (!TextUtils.isEmpty(pushTarget.getImageUrl())) {
						try {
							views.setImageViewBitmap(R.id.thumbnail, Picasso.get().load(pushTarget.getImageUrl()).resizeDimen(R.dimen.list_avatar_size, R.dimen.list_avatar_size).transform(new CircleTransformation()).get());
						} catch (IOException e) {
						}
					}
				}

				views.setTextViewText(R.id.timestamp, RelativeTimeFormatter.formatRelativeTime(push.createdMillis, false, true));
				views.setTextViewText(R.id.description, StringUtils.firstNonEmpty(push.body, push.url, push.fileName));

				// Preference order is URL, then a file only when fileUrl is set and a cached copy
				// exists, then the stream view. A push with no url and an uncached file therefore
				// opens the stream.
				Intent intent = null;
				if (!TextUtils.isEmpty(push.url)) {
					intent = IntentFactory.createUrlIntent(push.url);
				} else if (!TextUtils.isEmpty(push.fileUrl) && push.getCachedFile() != null) {
					intent = IntentFactory.createOpenFileIntent(push.getCachedFile(), push.fileType);
				}

				if (intent == null) {
					intent = new Intent("com.cyvirix.android.VIEW_STREAM");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Pushes the user sent to themself open the account's own stream, and all
					// others open the sender's stream.
					if (push.direction != Push.Direction.SELF) {
						intent.putExtra("stream_key", push.getSender());
					} else {
						intent.putExtra("stream_key", Account2.INSTANCE.getKey());
					}
				}

				views.setOnClickFillInIntent(R.id.root, intent);
			} catch (Exception e) {
				Log.e("InboxWidgetViewsService", "Failed to build widget row at position " + position, e);
			}

			return views;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onCreate() {
		}

		@Override
		public void onDataSetChanged() {
			// The old cursor is closed before the account check, so with no account the cursor
			// stays null and the list shows empty.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			long identity = Binder.clearCallingIdentity();
			try {
				if (!AccountUtil.hasAccount()) {
					return;
				}

				// The direction is compared as a quoted string built from the OUTGOING constant.
				String selection = "sync_state>=0 AND direction!=\"" + Push.Direction.OUTGOING + "\"";
				// LIMIT 20 is passed through the sort-order argument together with the
				// newest-first ordering.
				String sort = "modified DESC LIMIT 20";

				cursor = context.getContentResolver().query(PushesContract.CONTENT_URI, new String[]{"_id", "data"}, selection, null, sort);

			} finally {
				Binder.restoreCallingIdentity(identity);
			}
		}

		@Override
		public void onDestroy() {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}
}
