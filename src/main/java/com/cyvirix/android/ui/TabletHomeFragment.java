/*
 * Drives the tablet home screen, where a toolbar spinner switches the left-pane ChatListFragment
 * between conversations and following, and the right pane shows a StreamFragment for the
 * conversation named by each ArchiveRequest event. The chosen spinner index is saved in
 * KV.lastModeIndex and restored on every start. The spinner is created and added to the activity
 * toolbar in onStart and removed in onStop, so those two steps must stay paired. On resume, a
 * stream key in the launch intent chooses the mode from the stream's type and posts an
 * ArchiveRequest for it; the key is then removed from the intent so it is handled once.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.models.streams.Grant;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.models.streams.Subscription;
import com.cyvirix.android.sync.StreamCache;
import app.base.BaseActivity;
import app.fragments.ChatListFragment;
import app.fragments.ConversationAdapter2;
import app.sync.SyncCache;
import app.util.Events;
import com.cyvirix.substruct.track.Analytics;
import base.BaseFragment;
import com.cyvirix.substruct.util.KV;

public class TabletHomeFragment extends BaseFragment {
    /**
     * Assigned in onStart, which runs before onResume reads it.
     */
    private Spinner modeSpinner;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Track screen view
        if (savedInstanceState == null) {
            // Reached only on a fresh creation, not when state is being restored; the index
            // defaults to 0 when nothing has been saved.
            int lastModeIndex = KV.lastModeIndex.get(0);

            Analytics.newScreenEvent("home").putString("layout", "tablet").putInt("last_mode_index", lastModeIndex).report();
        }
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_tablet, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override public void onStart() {
        super.onStart();

        BaseActivity activity = (BaseActivity)getActivity();
        Toolbar toolbar = activity.toolbar;

        // A new spinner is inflated on each start, replacing the one that onStop removed.
        modeSpinner = (Spinner)activity.getLayoutInflater().inflate(R.layout.layout_toolbar_spinner, toolbar, false);
        modeSpinner.setVisibility(View.VISIBLE);

        String[] items = {activity.getString(R.string.streams_mode_conversations), activity.getString(R.string.streams_mode_following)};
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner_title, items);
        modeAdapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
        modeSpinner.setAdapter(modeAdapter);

        // Restore selection
        int lastModeIndex = KV.lastModeIndex.get(0);
        modeSpinner.setSelection(lastModeIndex);
        // The mode is shown directly because the selection listener is not attached yet.
        showMode(modeForIndex(lastModeIndex));

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // Saves the index (0 or 1) so the next start restores the same mode.
                KV.lastModeIndex.set(i);
                showMode(modeForIndex(i));
            }

            @Override public void onNothingSelected(final AdapterView<?> adapterView) {

            }
        });
        toolbar.addView(modeSpinner);
        activity.setTitle("");
    }

    /**
     * Index 0 maps to CONVERSATIONS and any other index to FOLLOWING; for example, 1 gives
     * FOLLOWING.
     */
    static ChatListFragment.ChatListMode modeForIndex(int modeIndex) {
        return (modeIndex == 0) ? ChatListFragment.ChatListMode.CONVERSATIONS : ChatListFragment.ChatListMode.FOLLOWING;
    }

    @Override public void onResume() {
        super.onResume();

        // getExtras is checked for null first, because an intent without extras returns null.
        if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey(LaunchActivity.EXTRA_STREAM_KEY)) {
            Stream stream = StreamCache.findCachedStream(getActivity().getIntent().getStringExtra(LaunchActivity.EXTRA_STREAM_KEY));

            // Grant and Subscription select following (index 1); every other result, including a
            // null from the cache lookup, selects conversations.
            if (stream instanceof Subscription || stream instanceof Grant) {
                modeSpinner.setSelection(1);
                showMode(modeForIndex(1));
            } else {
                modeSpinner.setSelection(0);
                showMode(modeForIndex(0));
            }

            // The left pane's list selects it and the right pane opens it.
            Events.post(new ConversationAdapter2.ArchiveRequest(SyncCache.findSyncable(getActivity().getIntent().getStringExtra(LaunchActivity.EXTRA_STREAM_KEY))));
            // Removing the key stops later resumes from reselecting the mode and reposting the
            // request.
            getActivity().getIntent().removeExtra(LaunchActivity.EXTRA_STREAM_KEY);
        }

        getActivity().invalidateOptionsMenu();
    }

    /**
     * Reuses the existing left-pane fragment when there is one. Otherwise it adds one and runs the
     * commit immediately, so a showMode call soon after, such as from onResume right after
     * onStart, finds the fragment instead of adding a second one.
     */
    final void showMode(ChatListFragment.ChatListMode mode) {
        // Replace or add mode (stream list) fragment
        ChatListFragment modeFragment = ((ChatListFragment)getChildFragmentManager().findFragmentById(R.id.left_pane_fragment));
        if (modeFragment != null) {
            modeFragment.setMode(mode);
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.left_pane_fragment, ChatListFragment.newInstance(mode)).commit();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Handles ArchiveRequest events delivered through Events, including the one onResume posts; a
     * null conversation clears the right pane.
     */
    public void onEventMainThread(ConversationAdapter2.ArchiveRequest event) {
        // Track conversation open
        if (event.conversation != null) {
            Analytics.newEvent("conversation_opened").putString("type", event.conversation.getClass().getSimpleName()).report();
        }

        // Replace or add conversation fragment. If null then remove
        StreamFragment streamFragment = (StreamFragment)getChildFragmentManager().findFragmentById(R.id.right_pane_fragment);
        if (event.conversation == null) {
            // Remove the fragment if present
            if (streamFragment != null) {
                getChildFragmentManager().beginTransaction().remove(streamFragment).commit();
            }
        } else {
            // Reads the key of the stream already shown. The fragment is replaced only when none
            // exists or the keys differ, so reposting the same conversation keeps the current
            // fragment.
            String latestId = streamFragment == null ? null : streamFragment.getArguments().getString(StreamFragment.EXTRA_STREAM_KEY);

            // Replace or add fragment
            if (streamFragment == null || !latestId.equals(event.conversation.getKey())) {
                // The new fragment fades in over the old one in the right pane.
                getChildFragmentManager().beginTransaction().replace(R.id.right_pane_fragment, StreamFragment.newInstance(event.conversation)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            }
        }
    }

    @Override public void onStop() {
        super.onStop();

        ((BaseActivity)getActivity()).toolbar.removeView(modeSpinner);
    }
}
