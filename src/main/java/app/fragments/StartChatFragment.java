/*
 * Lets the user pick a chat target by typing into a search box placed in the host activity's
 * toolbar, then opens that chat once it has synced. Each text change restarts loader 0 with the
 * text; a TargetsLoader turns the text into a target list, which fills a TargetsAdapter. A
 * TargetClickEvent remembers the target and starts an EmailSyncTask for it. Each SyncEvent then
 * checks SyncCache, and once a chat for the target exists it opens the stream and clears the
 * choice. The host must be a StartChatActivity with a toolbarContainer.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.push.Device2;
import app.sync.SyncCache;
import app.sync2.EmailSyncTask;
import app.util.SimpleTextWatcher;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.ui.StartChatActivity;

import java.util.List;

public class StartChatFragment extends app.base.BaseFragment implements LoaderManager.LoaderCallbacks<List<Device2>> {
    private TargetsAdapter adapter;
    private View loadingView;
    private RecyclerView recyclerView;
    private TextWatcher searchWatcher;
    private View emptyView;
    /**
     * Target waiting for its chat to appear in SyncCache; null when nothing is pending.
     */
    private Device2 selectedDevice;

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public void onLoaderReset(Loader<List<Device2>> loader) {
        // Shows loading and empties the list, because the loader's earlier data is no longer
        // valid.
        loadingView.setVisibility(View.VISIBLE);
        adapter.setTargets(null);
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public void onLoadFinished(Loader<List<Device2>> loader, List<Device2> devices) {
        loadingView.setVisibility(View.GONE);
        adapter.setTargets(devices);
        // The empty view shows only for an empty result. TargetsLoader returns an empty list
        // unless the text is a full e-mail address, so it stays visible until one is typed.
        emptyView.setVisibility(devices.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_targets, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.list);
        this.loadingView = view.findViewById(R.id.loading);
        this.emptyView = view.findViewById(R.id.empty);
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.adapter = new TargetsAdapter();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireActivity(), RecyclerView.VERTICAL, false));
        this.recyclerView.setAdapter(this.adapter);
        // restartLoader replaces any loader with id 0, so results come from the newest text.
        this.searchWatcher = new SimpleTextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable e) {
                Bundle args = new Bundle();
                args.putString("android.intent.extra.TEXT", e.toString());
                StartChatFragment.this.getLoaderManager().restartLoader(0, args, StartChatFragment.this);
            }
        };
        // Starts with an empty query, which yields no targets, so the empty view shows first.
        Bundle args = new Bundle();
        args.putString("android.intent.extra.TEXT", "");
        getLoaderManager().initLoader(0, args, this);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        StartChatActivity host = (StartChatActivity) requireActivity();
        // A new search box is inflated and added on each resume, and onPause removes it. The two
        // must stay paired, or boxes pile up in the toolbar. Each new box starts empty.
        View searchView = host.getLayoutInflater().inflate(R.layout.stub_search_box, host.toolbarContainer, false);
        EditText searchBox = (EditText) searchView.findViewById(R.id.search_box);
        searchBox.addTextChangedListener(searchWatcher);
        host.toolbarContainer.addView(searchView);
        this.recyclerView.requestFocus();
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        app.base.BaseActivity host = (StartChatActivity) requireActivity();
        // The box is found by id so the watcher is detached before removal. removeAllViews then
        // clears every view in the container, not just the search box.
        EditText searchBox = (EditText) host.toolbarContainer.findViewById(R.id.search_box);
        searchBox.removeTextChangedListener(searchWatcher);
        host.toolbarContainer.removeAllViews();
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public Loader<List<Device2>> onCreateLoader(int id, Bundle args) {
        // Read under the same key that onActivityCreated and the watcher write.
        String query = args.getString("android.intent.extra.TEXT");
        return new TargetsLoader(requireActivity(), query);
    }

    /**
     * Clears the list and shows loading while the chosen target syncs on a thread pool; completion
     * is noticed through SyncEvent.
     */
    public void onEventMainThread(TargetsAdapter.TargetClickEvent event) {
        this.loadingView.setVisibility(View.VISIBLE);
        this.adapter.setTargets(null);
        this.selectedDevice = event.target;
        new EmailSyncTask(this.selectedDevice.iden).executeOnThreadPool();
    }

    public void onEventMainThread(SyncReceiver.SyncEvent event) {
        // A SyncEvent can arrive before the chat is cached. Such events are ignored, and the
        // choice is kept for the next one.
        if (this.selectedDevice != null && SyncCache.chats.getByKey(this.selectedDevice.iden) != null) {
            Intent intent = new Intent("com.cyvirix.android.VIEW_STREAM");
            intent.addFlags(268435456);
            // The stream key is the target's iden, the same key looked up in SyncCache.chats.
            intent.putExtra("stream_key", this.selectedDevice.iden);
            this.requireActivity().startActivity(intent);
            // Clearing the choice after starting the activity keeps a later SyncEvent from opening
            // the stream again.
            this.selectedDevice = null;
        }
    }
}
