/*
 * Shows a list of push targets from SyncCache in one of three modes, which are kept in the
 * fragment arguments. The list is rebuilt on resume, on each sync event and when the mode changes.
 * reloadItems gathers and sorts the targets, gives them to the adapter, then updates the empty
 * view and the action button. Inside a dual-pane host it also posts a selection request, which
 * comes back through the event bus and sets the adapter's selection. The listener classes reach
 * the private click handlers through the static entry points. The adapter is created in
 * onActivityCreated, so reloadItems must not run before that.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.ui.StartChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.model.push.Account2;
import app.model.push.Channel;
import app.model.push.PushTarget;
import app.base.BaseFragment2;
import app.sync.SyncCache;
import app.util.AndroidUtils;
import app.util.Events;

public class ChatListFragment extends BaseFragment2 {
    private ConversationAdapter2 adapter;

    // Static entry points used by the click listener classes
    public static void onActionButtonClick(View view) {
        launchStartChat(view);
    }

    public static void onStartChatClick(View view) {
        launchStartChatFromEmpty(view);
    }

    public static void onChannelsClicked(ChatListFragment fragment, View view) {
        fragment.openChannelsScreen(view);
    }

    private void reloadItems() {
        List<PushTarget> items = new ArrayList<>();

        ChatListMode mode = getMode();
        if (mode == ChatListMode.CONVERSATIONS) {
            items.addAll(SyncCache.chats.getAll());
        } else if (mode == ChatListMode.FOLLOWING) {
            items.addAll(SyncCache.subscriptions.getAll());
            items.addAll(SyncCache.grants.getAll());
            // A channel is added only when no subscription has its tag, so a subscribed channel
            // appears once, as its subscription.
            for (Iterator<Channel> it = SyncCache.channels.getAll().iterator(); it.hasNext();) {
                Channel channel = it.next();
                if (SyncCache.subscriptions.get(channel.tag) == null) {
                    items.add(channel);
                }
            }
        } else if (mode == ChatListMode.PUSHABLE) {
            items.addAll(SyncCache.chats.getAll());
            items.addAll(SyncCache.channels.getAll());
        }

        // Sorting uses the PushTarget ordering. It runs before the account entry is inserted, so
        // that entry is never moved.
        Collections.sort(items);

        if (mode == ChatListMode.CONVERSATIONS && AndroidUtils.isTabletLayout()) {
            // On tablet layouts the account entry goes in at index 0 after sorting, so it always
            // heads the conversation list.
            items.add(0, Account2.INSTANCE);
        }

        adapter.setItems(items);

        if (getParentFragment() instanceof DualPaneHomeFragment) {
            PushTarget selected = getSelectedChannel();

            // If nothing is selected, or the old selection is no longer in the list, the first
            // item is requested. The event returns to onEventMainThread(ArchiveRequest), which
            // selects it. When the tablet account entry is present, that first item is the account
            // entry.
            if (selected == null || !items.contains(selected)) {
                if (items.size() > 0) {
                    Events.post(new ConversationAdapter2.ArchiveRequest(items.get(0)));
                }
            }
        }

        // Uses the adapter's count after setItems, so the empty view matches the list just shown.
        updateEmptyState(adapter.getItemCount() == 0);

        if (getMode() == ChatListMode.CONVERSATIONS) {
            actionButton.show();
        } else {
            actionButton.hide();
        }
    }

    /**
     * The button is always made visible; only the empty view follows the flag. In the chat modes
     * the button starts a conversation, and in following mode it opens channels.
     */
    private void updateEmptyState(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyButton.setVisibility(View.VISIBLE);
        if (getMode() == ChatListMode.CONVERSATIONS || getMode() == ChatListMode.PUSHABLE) {
            emptyText.setText(R.string.label_no_conversations);
            emptyButton.setText(R.string.label_new_conversation);
            emptyButton.setOnClickListener(new StartChatClickListener());
        } else {
            emptyText.setText(R.string.label_no_subscriptions);
            emptyButton.setText(R.string.label_learn_more);
            emptyButton.setOnClickListener(new ChannelsClickListener(this));
        }
    }

    public enum ChatListMode {
        CONVERSATIONS, FOLLOWING, PUSHABLE;
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadItems();

        if (getParentFragment() instanceof ShareTargetsFragment) {
            requireActivity().setTitle(R.string.label_share);
        }
    }

    /**
     * Reads the mode that newInstance or setMode stored in the arguments; it is null if no mode
     * was ever put there.
     */
    public ChatListMode getMode() {
        return (ChatListMode) getArguments().getSerializable("mode");
    }

    PushTarget getSelectedChannel() {
        return adapter.getSelected();
    }

    public void onEventMainThread(SyncReceiver.SyncEvent syncEvent) {
        reloadItems();
    }

    public void onEventMainThread(ConversationAdapter2.ArchiveRequest archiveRequest) {
        adapter.setSelected(archiveRequest.conversation);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    /**
     * Writes the mode into the arguments so getMode sees it, rebuilds the list, then asks the
     * activity to rebuild its options menu.
     */
    public void setMode(ChatListMode mode) {
        getArguments().putSerializable("mode", mode);
        reloadItems();
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        adapter = new ConversationAdapter2(requireActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The loading indicator is hidden at once, because reloadItems fills the list straight
        // from the cache.
        view.findViewById(R.id.loading).setVisibility(View.GONE);

        actionButton.setOnClickListener(new SimpleClickListener());

        return view;
    }

    /**
     * Both launchers ignore the view and start the same StartChatActivity. They differ only in
     * which button reached them.
     */
    private static void launchStartChat(View v) {
        StartChatActivity.launch();
    }

    private static void launchStartChatFromEmpty(View v) {
        StartChatActivity.launch();
    }

    private void openChannelsScreen(View v) {
        // Opens an implicit intent by action name, launched with FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent("com.cyvirix.android.VIEW_CHANNELS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        requireActivity().startActivity(intent);
    }

    /**
     * Creates the fragment with its mode in the arguments bundle, which getMode later reads.
     */
    public static ChatListFragment newInstance(ChatListMode mode) {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }
}
