/*
 * Shows one device's conversations, loading them through a ThreadListLoader with loader id 0 and
 * feeding the result to a ConversationAdapter. The device is passed as its iden under the
 * "stream_key" argument and looked up again in SyncCache.devices in onCreate, before
 * onActivityCreated builds the adapter with it. Each finished load updates the rows and the empty
 * view, and it may pick a conversation by posting a ConversationSelectedEvent, which this
 * fragment's own handler applies to the adapter. A SmsNotifierCallback event restarts the load.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.BaseFragment2;
import app.model.push.Conversation;
import app.model.push.Device;
import app.sms.tasks.SmsNotifier;
import app.sync.SyncCache;
import app.util.Events;

import com.cyvirix.android.R;
import com.cyvirix.android.sms.SmsNotificationDismissedService;

import java.util.Iterator;
import java.util.List;

public class ConversationListFragment extends BaseFragment2 implements LoaderManager.LoaderCallbacks<List<Conversation>> {
    private ConversationAdapter adapter;
    private Device stream;

    static ConversationListFragment newInstance(Device device) {
        ConversationListFragment conversationListFragment = new ConversationListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stream_key", device.iden);
        conversationListFragment.setArguments(bundle);
        return conversationListFragment;
    }

    private void updateEmptyState(boolean showEmpty) {
        this.emptyView.setVisibility(showEmpty ? 0 : 8);
        this.emptyText.setText(R.string.label_no_conversations);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are cleared and the spinner shown on every resume. If the loader already exists
        // and has data, initLoader reuses it and delivers that data to onLoadFinished again.
        this.loadingView.setVisibility(0);
        this.adapter.setItems(null);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<List<Conversation>> loader, List<Conversation> list) {
        this.loadingView.setVisibility(8);
        this.adapter.setItems(list);
        String stringExtra = requireActivity().getIntent().getStringExtra("thread_id");
        // The extra is removed at once so the requested thread is selected only once, not again on
        // the next load or resume.
        requireActivity().getIntent().removeExtra("thread_id");
        boolean isEmpty = TextUtils.isEmpty(stringExtra);
        boolean showEmpty = false;
        if (!isEmpty) {
            Iterator<Conversation> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Conversation next = it.next();
                if (next.iden.equals(stringExtra)) {
                    Events.post(new ConversationAdapter.ConversationSelectedEvent(this.stream, next));
                    break;
                }
            }
            requireActivity().startService(SmsNotificationDismissedService.createIntent());
        } else if (getParentFragment() instanceof TabletTextingFragment) {
            Conversation selectedItem = this.adapter.getSelectedItem();
            if ((selectedItem == null || !list.contains(selectedItem)) && list.size() > 0) {
                Events.post(new ConversationAdapter.ConversationSelectedEvent(this.stream, list.get(0)));
            }
        }
        if (this.adapter.getItemCount() == 0) {
            showEmpty = true;
        }
        updateEmptyState(showEmpty);
    }

    @Override
    public void onLoaderReset(Loader<List<Conversation>> loader) {
        this.loadingView.setVisibility(0);
        this.adapter.setItems(null);
        updateEmptyState(false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.adapter = new ConversationAdapter(this.stream);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), 1, false));
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public Loader<List<Conversation>> onCreateLoader(int id, Bundle bundle) {
        return new ThreadListLoader(requireActivity(), this.stream);
    }

    public void onEventMainThread(SmsNotifier.SmsNotifierCallback smsNotifierCallback) {
        // restartLoader discards the current loader's data and starts a fresh ThreadListLoader
        // through onCreateLoader.
        getLoaderManager().restartLoader(0, null, this);
    }

    public void onEventMainThread(ConversationAdapter.ConversationSelectedEvent conversationSelectedEvent) {
        this.adapter.setSelectedItem(conversationSelectedEvent.conversation);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.stream = SyncCache.devices.getByKey(getArguments().getString("stream_key"));
    }
}
