/*
 * Shows a loading layout while a sync runs for the stream key passed as EXTRA_TEXT. Once that
 * stream appears in the sync cache, it finishes and opens LaunchActivity on it.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;

import app.analytics.Analytics;
import base.BaseEventActivity;
import app.sync.SyncCache;
import app.sync2.EmailSyncTask;

public class FriendReferralActivity extends BaseEventActivity {
	private String streamKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_loading);

		streamKey = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		// Only a fresh creation tracks the event and starts the sync. A recreated activity waits
		// on later SyncEvents.
		if (savedInstanceState == null) {
			Analytics.trackEvent("friend_referral");
			new EmailSyncTask(streamKey).executeOnThreadPool();
		}
	}

	public void onEventMainThread(SyncReceiver.SyncEvent event) {
		// Each SyncEvent rechecks the cache, and events that arrive before the chat exists keep
		// the loading screen up.
		if (SyncCache.chats.getByKey(streamKey) != null) {
			finish();
			Intent intent = new Intent(this, LaunchActivity.class);
			// This is the extra that LaunchActivity routes to the pushing tab.
			intent.putExtra("stream_key", streamKey);
			startActivity(intent);
			Analytics.trackEvent("friend_referral_redirect");
		}
	}
}
