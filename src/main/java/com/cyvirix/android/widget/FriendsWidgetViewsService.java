/*
 * Supplies the rows of the friends widget list. onDataSetChanged refills the rows from the chat
 * cache, sorts them, and puts the account entry first. getViewAt turns one entry into a row with
 * avatar, name, latest-push summary and a fill-in intent carrying the entry's stream key. Both
 * calls run with the binder caller's identity cleared.
 */
package com.cyvirix.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.sync.SyncCache;

import com.cyvirix.android.R;
import com.squareup.picasso.Picasso;

import app.model.push.Account2;
import app.model.push.Push;
import app.model.push.PushTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.util.AccountUtil;
import app.util.CircleTransformation;
import app.util.RelativeTimeFormatter;
import app.util.StringUtils;

import app.analytics.Analytics;

public class FriendsWidgetViewsService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new FriendsViewsFactory(this);
	}

	class FriendsViewsFactory implements RemoteViewsFactory {
		private final Context context;
		/**
		 * Starts empty and is replaced only by onDataSetChanged. When no account exists that
		 * method returns before clearing, so the previous rows remain.
		 */
		private List<PushTarget> rows = new ArrayList<>();

		FriendsViewsFactory(Context context) {
			this.context = context;
		}

		/**
		 * The default avatar is set first so that it stays when the image URL is empty or the
		 * download throws IOException, which is ignored. Picasso's get() loads the bitmap
		 * synchronously on this thread.
		 */
		private RemoteViews buildRow(PushTarget pushTarget) {
			String packageName = context.getPackageName();
			RemoteViews views = new RemoteViews(packageName, R.layout.stub_widget_row);

			views.setImageViewResource(R.id.thumbnail, R.drawable.ic_default_person);
			if (!TextUtils.isEmpty(pushTarget.getImageUrl())) {
				try {
					views.setImageViewBitmap(R.id.thumbnail, Picasso.get().load(pushTarget.getImageUrl()).resizeDimen(R.dimen.list_avatar_size, R.dimen.list_avatar_size).transform(new CircleTransformation()).get());
				} catch (IOException e) {
				}
			}
			views.setTextViewText(R.id.label, pushTarget.getName());

			Push latestPush = pushTarget.getLatestPush();
			if (latestPush != null) {
				// The description is the first non-empty of title, body, url and fileName. With
				// title "" and body "hi", it shows "hi".
				views.setTextViewText(R.id.description, StringUtils.firstNonEmpty(latestPush.title, latestPush.body, latestPush.url, latestPush.fileName));
				views.setTextViewText(R.id.timestamp, RelativeTimeFormatter.formatRelativeTime(latestPush.createdMillis, false, true));
			} else {
				// With no latest push, both the summary and the time are hidden instead of left
				// blank.
				views.setViewVisibility(R.id.description, View.GONE);
				views.setViewVisibility(R.id.timestamp, View.GONE);
			}

			// Holds only the extra, which is merged into the provider's mutable template when the
			// row is tapped.
			Intent intent = new Intent();
			intent.putExtra("stream_key", pushTarget.getKey());
			views.setOnClickFillInIntent(R.id.root, intent);

			return views;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public long getItemId(int position) {
			PushTarget model = rows.get(position);
			// Objects.hash of one value is 31 plus its hashCode, so the id depends only on the
			// iden.
			return Objects.hash(model.getIden());
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null makes the host show its default loading view.
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			// Clearing the identity makes the analytics and view-building run as this app instead
			// of the binder caller. The finally block restores it even if buildRow throws.
			long identity = Binder.clearCallingIdentity();
			try {
				// The throttle window is 24*60*60*1000 = 86,400,000 ms, one day.
				Analytics.trackEventThrottled("widget_active", 24 * 60 * 60 * 1000);
				return buildRow(rows.get(position));
			} finally {
				Binder.restoreCallingIdentity(identity);
			}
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
			long identity = Binder.clearCallingIdentity();
			try {
				if (!AccountUtil.hasAccount()) {
					return;
				}

				rows.clear();
				rows.addAll(SyncCache.chats.copyAll());
				Collections.sort(rows);
				// Inserted after sorting, so the account is always row 0 whatever the sort order
				// places first.
				rows.add(0, Account2.INSTANCE);
			} finally {
				Binder.restoreCallingIdentity(identity);
			}
		}

		@Override
		public void onDestroy() {
		}
	}
}
