package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseFragment;
import com.cyvirix.android.data.ChatLookup;
import com.cyvirix.android.data.model.Recipient;
import com.cyvirix.android.data.model.Stream;
import com.cyvirix.android.etc.ChatsService;
import com.cyvirix.android.etc.StreamEvent;

import java.util.List;

/**
 * Search list for starting a chat. Picking a recipient starts a chat and opens its stream once
 * that chat appears in ChatLookup.chats.
 */
public class TargetsFragment extends BaseFragment implements LoaderCallbacks<List<Recipient>> {
    // Variables
    @Bind(R.id.list) RecyclerView mList;
    @Bind(R.id.loading) View mLoading;
    @Bind(R.id.empty) View mEmpty;
    private TargetsAdapter adapter;
    private TextWatcher searchWatcher;
    private Recipient selectedTarget;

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

        searchWatcher = new SearchWatcher(this);
        Bundle args = new Bundle();
        // Loader 0 starts with blank search text; SearchWatcher reacts to later typing in the
        // search box.
        args.putString(Intent.EXTRA_TEXT, "");
        getLoaderManager().initLoader(0, args, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be StartChatActivity, or this cast fails.
        StartChatActivity activity = (StartChatActivity) getActivity();
        // The search box lives in the activity's toolbar. It is added on start and removed on
        // stop, so each visible period has one box and one listener.
        View stub = activity.getLayoutInflater().inflate(R.layout.stub_search_box, activity.mToolbarExtended, false);
        EditText searchBox = ButterKnife.findById(stub, R.id.search_box);
        searchBox.addTextChangedListener(searchWatcher);
        activity.mToolbarExtended.addView(stub);

        mList.requestFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
        StartChatActivity activity = (StartChatActivity) getActivity();
        EditText searchBox = ButterKnife.findById(activity.mToolbarExtended, R.id.search_box);
        // The listener is removed before the views go. removeAllViews also clears anything else in
        // mToolbarExtended.
        searchBox.removeTextChangedListener(searchWatcher);
        activity.mToolbarExtended.removeAllViews();
    }

    @Override
    public Loader<List<Recipient>> onCreateLoader(int id, Bundle args) {
        return new TargetsLoader(getActivity(), args.getString(Intent.EXTRA_TEXT));
    }

    @Override
    public void onLoadFinished(Loader<List<Recipient>> loader, List<Recipient> data) {
        mLoading.setVisibility(View.GONE);
        adapter.setRecipients(data);

        boolean empty = data.size() == 0;
        mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<Recipient>> loader) {
        mLoading.setVisibility(View.VISIBLE);
        adapter.setRecipients(null);
    }

    public void onEventMainThread(SelectTargetEvent event) {
        // The list is cleared and loading shown while the chat is being created.
        mLoading.setVisibility(View.VISIBLE);
        adapter.setRecipients(null);

        selectedTarget = event.recipient;
        ChatsService.startChat(selectedTarget.key);
    }

    public void onEventMainThread(StreamEvent event) {
        // Each StreamEvent checks whether the chat for the chosen key exists yet. If nothing was
        // chosen or the chat is not there, nothing happens.
        if (selectedTarget != null) {
            Stream stream = ChatLookup.chats.get(selectedTarget.key);
            if (stream != null) {
                Intent intent = new Intent("com.cyvirix.android.VIEW_STREAM");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("stream_key", selectedTarget.key);
                getActivity().startActivity(intent);
            }
        }
    }
}
