/*
 * Sets up the inbox list so the user can long-press rows, check several pushes and act on them
 * together from a contextual action bar. onActivityCreated attaches an InboxAdapter and switches
 * the list to modal multi-choice. It then installs a listener that keeps the bar's title in step
 * with the checked count and disables pull-to-refresh while the bar is open. The listener also
 * turns each checked row into a service start carrying that row's push_id. Ending the mode
 * re-enables pull-to-refresh and redraws the list.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyvirix.android.R;
import com.cyvirix.android.notifications.NotificationService;
import com.cyvirix.android.pushes.services.MarkForDeletionService;
import com.cyvirix.substruct.analytics.Analytics;

import java.util.LinkedList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class InboxFragment extends PushesFragment {
	public static final String TAG = "InboxFragment";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final LaunchActivity activity = (LaunchActivity)getActivity();
		final PullToRefreshAttacher attacher = activity.getPullToRefreshAttacher();
		final ListView listView = getListView();
		final InboxAdapter adapter = new InboxAdapter(activity, listView, null);
		setListAdapter(adapter);

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				int count = listView.getCheckedItemCount();
				// getCheckedItemCount already includes the change being reported, and the quantity
				// string picks the plural form for that count, so checking a third row gives the
				// "3" form with 3 filled in.
				final String title = String.format(getResources().getQuantityString(R.plurals.label_number_selected, count), count);
				mode.setTitle(title);
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Pull-to-refresh is switched off so a swipe cannot refresh the list while rows
				// are checked; onDestroyActionMode turns it back on.
				attacher.setEnabled(false);
				activity.getMenuInflater().inflate(R.menu.fragment_pushes_cab, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			@Override
			public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
				boolean handled = true;
				final List<Integer> checkedPositions = new LinkedList<Integer>();
				// The sparse array can keep entries whose value is false for rows that were
				// checked and then unchecked, so only true values are collected; {2:true, 5:false}
				// yields [2].
				final SparseBooleanArray checkedPositionsArray = listView.getCheckedItemPositions();
				final int count = checkedPositionsArray.size();
				for (int x = 0; x < count; x += 1) {
					if (checkedPositionsArray.valueAt(x)) {
						final int position = checkedPositionsArray.keyAt(x);
						checkedPositions.add(position);
					}
				}

				switch (item.getItemId()) {
					case R.id.menu_delete:
						for (int position : checkedPositions) {
							// push_id is read from the row straight away, and
							// getColumnIndexOrThrow throws if the adapter's cursor lacks that
							// column.
							final Cursor cursor = (Cursor)adapter.getItem(position);
							long pushId = cursor.getLong(cursor.getColumnIndexOrThrow("push_id"));
							Intent intent = new Intent(activity, MarkForDeletionService.class);
							intent.putExtra("push_id", pushId);
							// One service start and one analytics event per checked row, so
							// deleting three pushes sends three intents and logs three events.
							activity.startService(intent);

							Analytics.track("delete_push");
						}
						// Finishing the mode triggers onDestroyActionMode, which restores
						// pull-to-refresh.
						mode.finish();
						break;
					case R.id.menu_restore_notification:
						for (int position : checkedPositions) {
							final Cursor cursor = (Cursor)adapter.getItem(position);
							long pushId = cursor.getLong(cursor.getColumnIndexOrThrow("push_id"));
							Intent intent = new Intent(activity, NotificationService.class);
							intent.putExtra("push_id", pushId);
							activity.startService(intent);

							Analytics.track("restore_notification");
						}
						mode.finish();
						break;
					default:
						// Unknown menu items return false so they are not consumed here.
						handled = false;
				}
				return handled;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				attacher.setEnabled(true);
				adapter.notifyDataSetChanged();
			}
		});
	}
}
