/*
 * Shows one device's conversations in a RecyclerView, fed by a loader with id 0. onCreate resolves
 * the device from the "stream_key" argument, onActivityCreated builds the adapter, and each
 * onResume clears the list and shows the loading view before starting the loader. onLoadFinished
 * fills the adapter, then opens the thread named by the activity intent's "thread_id" extra, or,
 * under a TabletTextingFragment parent, opens a first thread when needed. Selection travels as
 * ConversationSelectedEvent, which the handlers here also use to mark the adapter's selected item;
 * an SmsNotifier callback reloads the list.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import base.BaseFragment;
import app.sync.SyncCache;
import app.model.push.Device;
import app.model.push.Conversation;
import app.util.Events;
import com.cyvirix.android.sms.SmsNotificationDismissedService;
import app.sms.tasks.SmsNotifier;
import app.fragments.ConversationAdapter;
import app.fragments.ConversationAdapter.ConversationSelectedEvent;
import app.fragments.TabletTextingFragment;
import app.fragments.ThreadListLoader;

import java.util.List;

/**
 * Lists the message threads of one device and, inside a TabletTextingFragment, keeps one thread selected.
 */
public class ThreadsFragment extends BaseFragment implements LoaderCallbacks<List<Conversation>> {
	/**
	 * Resolved in onCreate from the key that newInstance stores; passed to the adapter, the loader
	 * and every posted selection event.
	 */
	private Device stream;
	@Bind(R.id.list)         RecyclerView mList;
	@Bind(R.id.loading)      View         mLoading;
	@Bind(R.id.empty)        View         mEmpty;
	@Bind(R.id.empty_text)   TextView     mEmptyText;
	private ConversationAdapter adapter;

	@Override
	public void onLoadFinished(Loader<List<Conversation>> loader, final List<Conversation> data) {
		mLoading.setVisibility(View.GONE);
		ThreadsFragment.this.adapter.setItems(data);

		String threadId = getActivity().getIntent().getStringExtra("thread_id");
		// The extra is removed right after reading, so a later load from onResume or an SMS
		// restart does not open the same thread again.
		getActivity().getIntent().removeExtra("thread_id");
		if (!TextUtils.isEmpty(threadId)) {
			// If no loaded thread matches the id, nothing is selected, but the service below still
			// starts.
			for (Conversation thread : data) {
				if (thread.iden.equals(threadId)) {
					Events.post(new ConversationSelectedEvent(stream, thread));
					break;
				}
			}

			// Runs whenever a thread_id was present, whether or not a thread matched.
			getActivity().startService(SmsNotificationDismissedService.createIntent());
		}
		else if (getParentFragment() instanceof TabletTextingFragment) {
			Conversation preSelected = ThreadsFragment.this.adapter.getSelectedItem();
			// Opens the first thread when nothing is selected or the selection is gone from the
			// new data. An empty list opens nothing. contains relies on Conversation equality.
			if ((preSelected == null || !data.contains(preSelected)) && data.size() > 0) {
				Events.post(new ConversationSelectedEvent(stream, data.get(0)));
			}
		}

		// Uses the adapter's count after setItems, so an empty result shows the empty view.
		updateEmptyState(ThreadsFragment.this.adapter.getItemCount() == 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stream = SyncCache.devices.getByKey(getArguments().getString("stream_key"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_list, container, false);
		ButterKnife.bind(this, root);
		return root;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.adapter = new ConversationAdapter(stream);
		mList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mList.setAdapter(this.adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		mLoading.setVisibility(View.VISIBLE);
		// Clearing first means stale rows are not shown while the loader delivers.
		ThreadsFragment.this.adapter.setItems(null);
		// initLoader reuses an existing loader with id 0, and if it already has data, that data
		// goes straight to onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<List<Conversation>> onCreateLoader(int id, Bundle args) {
		return new ThreadListLoader(getActivity(), stream);
	}

	@Override
	public void onLoaderReset(Loader<List<Conversation>> loader) {
		mLoading.setVisibility(View.VISIBLE);
		this.adapter.setItems(null);
		// The empty view stays hidden while the loading view is shown.
		updateEmptyState(false);
	}

	/**
	 * Marks the highlighted row for any selection event, including those this fragment posts from
	 * onLoadFinished.
	 */
	public void onEventMainThread(final ConversationSelectedEvent event) {
		this.adapter.setSelectedItem(event.conversation);
	}

	public void onEventMainThread(SmsNotifier.SmsNotifierCallback event) {
		// restartLoader drops the current loader and loads the conversations again.
		getLoaderManager().restartLoader(0, null, this);
	}

	private void updateEmptyState(final boolean empty) {
		mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
		mEmptyText.setText(R.string.label_no_conversations);
	}

	public static ThreadsFragment newInstance(final Device stream) {
		ThreadsFragment fragment = new ThreadsFragment();

		Bundle args = new Bundle();
		// onCreate reads this value back with getString.
		args.putSerializable("stream_key", stream.getKey());
		fragment.setArguments(args);

		return fragment;
	}
}
