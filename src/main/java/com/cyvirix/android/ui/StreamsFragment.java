/*
 * Shows a sorted list of streams whose contents depend on a mode kept in the fragment's arguments
 * under "mode". The list is rebuilt from ChatLookup on each resume, on each StreamEvent and on
 * each mode change. The mode also decides whether the new-chat menu item is shown and what the
 * empty state offers. The adapter holds the current selection, and a SelectStreamEvent updates it.
 * When this fragment sits inside a StreamsHostFragment, reloadStreams posts such an event to pick
 * the first stream whenever the old selection is gone.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseFragment;
import com.cyvirix.android.data.ChatLookup;
import com.cyvirix.android.data.model.PushableStream;
import com.cyvirix.android.data.model.SelfStream;
import com.cyvirix.android.data.model.Stream;
import com.cyvirix.android.etc.StreamEvent;
import com.cyvirix.android.util.EventBus;
import com.cyvirix.android.util.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StreamsFragment extends BaseFragment {
    // Static Methods
    public static StreamsFragment newInstance(StreamsMode mode) {
        // Use this factory rather than the constructor, because getMode and setMode read and write
        // the arguments bundle and need it to be present.
        StreamsFragment fragment = new StreamsFragment();

        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        fragment.setArguments(args);

        return fragment;
    }

    // Variables
    @Bind(R.id.list) RecyclerView mList;
    @Bind(R.id.loading) View mLoading;
    @Bind(R.id.empty) View mEmpty;
    @Bind(R.id.empty_text) TextView mEmptyText;
    @Bind(R.id.empty_button) Button mEmptyButton;
    private StreamsAdapter adapter;

    // Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);
        // The loading indicator stays hidden, because reloadStreams fills the list synchronously
        // from ChatLookup.
        mLoading.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, before onResume, which calls reloadStreams and needs the
        // adapter to exist.
        adapter = new StreamsAdapter(getActivity());
        mList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mList.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_streams, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The new-chat item is visible only in CONVERSATIONS mode. setMode invalidates the menu so
        // this check runs again.
        menu.findItem(R.id.menu_new_chat).setVisible(getMode() == StreamsMode.CONVERSATIONS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_new_chat) {
            StartChatActivity.launch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadStreams();

        if (getParentFragment() instanceof ShareTargetsFragment) {
            getActivity().setTitle(R.string.label_share);
        }
    }

    public void onEventMainThread(StreamEvent event) {
        reloadStreams();
    }

    public void onEventMainThread(SelectStreamEvent event) {
        adapter.setSelectedStream(event.stream);
    }

    private StreamsMode getMode() {
        return (StreamsMode) getArguments().getSerializable("mode");
    }

    /**
     * Changes the bundle in place and then reloads and refreshes the menu, so the fragment must be
     * attached to an activity when this is called.
     */
    public final void setMode(StreamsMode mode) {
        getArguments().putSerializable("mode", mode);
        reloadStreams();
        getActivity().supportInvalidateOptionsMenu();
    }

    private void reloadStreams() {
        List<Stream> newStreams = new ArrayList<>();

        StreamsMode mode = getMode();
        if (mode == StreamsMode.CONVERSATIONS) {
            newStreams.addAll(ChatLookup.chats.getAll());
        } else if (mode == StreamsMode.FOLLOWING) {
            newStreams.addAll(ChatLookup.subscriptions.getAll());
            newStreams.addAll(ChatLookup.following.getAll());
            // A channel is added only when no subscription has the same tag. For example, with
            // channels A and B and a subscription tagged B, only A is added here.
            for (PushableStream offeredChannel : ChatLookup.channels.getAll()) {
                if (ChatLookup.subscriptions.get(offeredChannel.tag) == null) {
                    newStreams.add(offeredChannel);
                }
            }
        } else if (mode == StreamsMode.PUSHABLE) {
            newStreams.addAll(ChatLookup.chats.getAll());
            newStreams.addAll(ChatLookup.channels.getAll());
        }

        // Sorting uses the streams' natural order. The self stream is inserted only after the
        // sort, so it stays at position 0.
        Collections.sort(newStreams);

        if (mode == StreamsMode.CONVERSATIONS && Settings.shouldShowSelfStream()) {
            newStreams.add(0, SelfStream.INSTANCE);
        }
        adapter.setStreams(newStreams);

        if (getParentFragment() instanceof StreamsHostFragment) {
            // Select a stream
            Stream selected = adapter.getSelectedStream();
            // If nothing is selected or the selection has left the list, the first stream is
            // selected. When the self stream is shown, that first stream is the self stream. An
            // empty list posts no event and leaves the old selection as it is.
            if ((selected == null || !newStreams.contains(selected)) && newStreams.size() > 0) {
                EventBus.post(new SelectStreamEvent(newStreams.get(0)));
            }
        }

        // Show empty state
        boolean empty = adapter.getItemCount() == 0;
        mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The button is always made visible, so the empty state is shown or hidden only through
        // mEmpty.
        mEmptyButton.setVisibility(View.VISIBLE);
        // PUSHABLE shares the conversation texts. FOLLOWING and any other mode get the
        // subscription texts and the learn-more action.
        if (getMode() == StreamsMode.CONVERSATIONS || getMode() == StreamsMode.PUSHABLE) {
            mEmptyText.setText(R.string.label_no_conversations);
            mEmptyButton.setText(R.string.label_new_conversation);
            mEmptyButton.setOnClickListener(new NewConversationClickListener(this));
        } else {
            mEmptyText.setText(R.string.label_no_subscriptions);
            mEmptyButton.setText(R.string.label_learn_more);
            mEmptyButton.setOnClickListener(new LearnMoreClickListener(this));
        }
    }

    public final Stream getSelectedStream() {
        return adapter.getSelectedStream();
    }
}
