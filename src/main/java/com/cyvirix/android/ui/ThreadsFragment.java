package com.cyvirix.android.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseFragment;
import com.cyvirix.android.data.ChatLookup;
import com.cyvirix.android.data.model.Device;
import com.cyvirix.android.data.model.MessageThread;
import com.cyvirix.android.util.EventBus;
import com.cyvirix.android.sms.SmsNotificationDismissedService;
import com.cyvirix.android.sms.SmsThreadsUpdatedEvent;

import java.util.List;

/**
 * Lists the message threads of one device and, inside a ThreadHost, keeps one thread selected.
 */
public class ThreadsFragment extends BaseFragment implements LoaderCallbacks<List<MessageThread>> {
	private Device stream;
	@Bind(R.id.list)         RecyclerView mList;
	@Bind(R.id.loading)      View         mLoading;
	@Bind(R.id.empty)        View         mEmpty;
	@Bind(R.id.empty_text)   TextView     mEmptyText;
	private ThreadsAdapter adapter;

	@Override
	public void onLoadFinished(Loader<List<MessageThread>> loader, final List<MessageThread> data) {
		mLoading.setVisibility(View.GONE);
		ThreadsFragment.this.adapter.setThreads(data);

		String threadId = getActivity().getIntent().getStringExtra("thread_id");
		// The thread_id extra is one-shot and is removed once read, so later reloads do not reopen
		// the same thread.
		getActivity().getIntent().removeExtra("thread_id");
		if (!TextUtils.isEmpty(threadId)) {
			// If no loaded thread matches the id, nothing is opened, but the dismissal service
			// below still starts.
			for (MessageThread thread : data) {
				if (thread.id.equals(threadId)) {
					EventBus.post(new OpenThreadEvent(stream, thread));
					break;
				}
			}

			getActivity().startService(SmsNotificationDismissedService.createIntent());
		}
		else if (getParentFragment() instanceof ThreadHost) {
			MessageThread preSelected = ThreadsFragment.this.adapter.getSelectedThread();
			// Opens the first thread when nothing is selected or the selection is gone from the
			// new data. An empty list opens nothing. contains relies on MessageThread equality.
			if ((preSelected == null || !data.contains(preSelected)) && data.size() > 0) {
				EventBus.post(new OpenThreadEvent(stream, data.get(0)));
			}
		}

		updateEmptyState(ThreadsFragment.this.adapter.getItemCount() == 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stream = ChatLookup.DeviceStore.findByKey(getArguments().getString("stream_key"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_list, container, false);
		ButterKnife.bind(this, root);
		return root;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.adapter = new ThreadsAdapter(stream);
		// Unlike the message list, this list is not reversed, so position 0 is at the top.
		mList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mList.setAdapter(this.adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		mLoading.setVisibility(View.VISIBLE);
		ThreadsFragment.this.adapter.setThreads(null);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<List<MessageThread>> onCreateLoader(int id, Bundle args) {
		return new ConversationCache(getActivity(), stream);
	}

	@Override
	public void onLoaderReset(Loader<List<MessageThread>> loader) {
		mLoading.setVisibility(View.VISIBLE);
		this.adapter.setThreads(null);
		updateEmptyState(false);
	}

	public void onEventMainThread(final OpenThreadEvent event) {
		// Selection follows every OpenThreadEvent, including the ones this fragment posts itself.
		this.adapter.setSelectedThread(event.thread);
	}

	public void onEventMainThread(SmsThreadsUpdatedEvent event) {
		getLoaderManager().restartLoader(0, null, this);
	}

	private void updateEmptyState(final boolean empty) {
		mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
		mEmptyText.setText(R.string.label_no_conversations);
	}

	public static ThreadsFragment newInstance(final Device stream) {
		ThreadsFragment fragment = new ThreadsFragment();

		Bundle args = new Bundle();
		// onCreate reads this back with getString, which works because the key is a String.
		args.putSerializable("stream_key", stream.key);
		fragment.setArguments(args);

		return fragment;
	}
}
