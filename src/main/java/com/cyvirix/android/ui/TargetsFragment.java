/*
 * Lists Device2 targets produced by a TargetsLoader, with a search box placed in the host
 * StartChatActivity's toolbar container between onStart and onStop. Both methods cast the host, so
 * the host must be a StartChatActivity. Clicking a target clears the list, shows the loading
 * indicator and asks ChatsService to start a chat. The chosen target is kept in selectedTarget.
 * Each later SyncEvent looks up that key in SyncCache.chats and opens the stream once the chat
 * exists.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import base.BaseFragment;
import app.sync.SyncCache;
import app.model.push.Device2;
import app.model.push.Chat;
import app.fragments.TargetsAdapter;
import app.fragments.TargetsLoader;
import com.cyvirix.android.etc.ChatsService;
import com.cyvirix.android.etc.SyncReceiver;

import java.util.List;

/**
 * Search list for starting a chat. Picking a recipient starts a chat and opens its stream once
 * that chat appears in SyncCache.chats.
 */
public class TargetsFragment extends BaseFragment implements LoaderCallbacks<List<Device2>> {
    // Variables
    @Bind(R.id.list) RecyclerView mList;
    @Bind(R.id.loading) View mLoading;
    @Bind(R.id.empty) View mEmpty;
    private TargetsAdapter adapter;
    private TextWatcher searchWatcher;
    /**
     * Non-null only while waiting for the started chat to show up in a sync. It is cleared when
     * the stream is opened.
     */
    private Device2 selectedTarget;

    // Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_targets, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new TargetsAdapter();
        mList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mList.setAdapter(adapter);

        // One watcher instance is kept, so onStop can remove the same listener that onStart added.
        searchWatcher = new SearchWatcher(this);
        Bundle args = new Bundle();
        // The first load uses an empty query. onCreateLoader reads the query back from the same
        // EXTRA_TEXT key.
        args.putString(Intent.EXTRA_TEXT, "");
        getLoaderManager().initLoader(0, args, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        StartChatActivity activity = (StartChatActivity) getActivity();
        // The stub is inflated without attaching and then added explicitly. Each onStart adds a
        // new stub, and onStop removes it again, so stubs do not pile up.
        View stub = activity.getLayoutInflater().inflate(R.layout.stub_search_box, activity.toolbarContainer, false);
        EditText searchBox = ButterKnife.findById(stub, R.id.search_box);
        searchBox.addTextChangedListener(searchWatcher);
        activity.toolbarContainer.addView(stub);

        mList.requestFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
        StartChatActivity activity = (StartChatActivity) getActivity();
        // The listener is detached before the container is cleared, while the search box can still
        // be found.
        EditText searchBox = ButterKnife.findById(activity.toolbarContainer, R.id.search_box);
        searchBox.removeTextChangedListener(searchWatcher);
        // This removes every child of the toolbar container, not only the stub added in onStart.
        activity.toolbarContainer.removeAllViews();
    }

    @Override
    public Loader<List<Device2>> onCreateLoader(int id, Bundle args) {
        return new TargetsLoader(getActivity(), args.getString(Intent.EXTRA_TEXT));
    }

    @Override
    public void onLoadFinished(Loader<List<Device2>> loader, List<Device2> data) {
        mLoading.setVisibility(View.GONE);
        adapter.setTargets(data);

        // Calling size here means this method expects a non-null list from the loader.
        boolean empty = data.size() == 0;
        mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<Device2>> loader) {
        // While the loader is reset, the list is emptied and loading is shown until new data
        // arrives.
        mLoading.setVisibility(View.VISIBLE);
        adapter.setTargets(null);
    }

    public void onEventMainThread(TargetsAdapter.TargetClickEvent event) {
        // The list stays empty with loading shown until the chat appears and the stream activity
        // is started.
        mLoading.setVisibility(View.VISIBLE);
        adapter.setTargets(null);

        selectedTarget = event.target;
        ChatsService.startChat(selectedTarget.iden);
    }

    public void onEventMainThread(SyncReceiver.SyncEvent event) {
        // Each SyncEvent checks whether the chat for the chosen key exists yet. If nothing was
        // chosen or the chat is not there, nothing happens.
        if (selectedTarget != null) {
            Chat stream = SyncCache.chats.getByKey(selectedTarget.iden);
            if (stream != null) {
                Intent intent = new Intent("com.cyvirix.android.VIEW_STREAM");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("stream_key", selectedTarget.iden);
                // Cleared before the activity starts, so later SyncEvents do not open the same
                // stream again.
                selectedTarget = null;
                getActivity().startActivity(intent);
            }
        }
    }
}
