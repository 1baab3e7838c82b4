package com.cyvirix.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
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
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.ui.BaseFragment;
import com.cyvirix.substruct.util.KV;

public class TabletHomeFragment extends BaseFragment {
    private Spinner modeSpinner;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Track screen view
        if (savedInstanceState == null) {
            int lastModeIndex = KV.LAST_MODE_INDEX.get(0);

            Analytics.newScreenEvent("home").put("layout", "tablet").put("last_mode_index", lastModeIndex).send();
        }
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_tablet, container, false);
        ButterKnife.a(this, root);
        return root;
    }

    @Override public void onStart() {
        super.onStart();

        BaseActivity activity = (BaseActivity)getActivity();
        Toolbar toolbar = activity.toolbar;

        // A new spinner is added on each start and removed in onStop, so a restarted fragment does
        // not stack spinners in the toolbar.
        modeSpinner = (Spinner)activity.getLayoutInflater().inflate(R.layout.layout_toolbar_spinner, toolbar, false);
        modeSpinner.setVisibility(View.VISIBLE);

        // Order matters: modeForIndex maps position 0 to CONVERSATIONS and 1 to FOLLOWING, and
        // LAST_MODE_INDEX stores this position.
        String[] items = {activity.getString(R.string.streams_mode_conversations), activity.getString(R.string.streams_mode_following)};
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner_title, items);
        modeAdapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
        modeSpinner.setAdapter(modeAdapter);

        // Restore selection
        int lastModeIndex = KV.LAST_MODE_INDEX.get(0);
        // The listener is attached only after this, so the restored mode is shown directly.
        modeSpinner.setSelection(lastModeIndex);
        showMode(modeForIndex(lastModeIndex));

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                KV.LAST_MODE_INDEX.set(i);
                showMode(modeForIndex(i));
            }

            @Override public void onNothingSelected(final AdapterView<?> adapterView) {

            }
        });
        toolbar.addView(modeSpinner);
        activity.setTitle("");
    }

    /**
     * Any index other than 0, including an unexpected stored value, gives FOLLOWING.
     */
    static StreamsFragment.Mode modeForIndex(int modeIndex) {
        return (modeIndex == 0) ? StreamsFragment.Mode.CONVERSATIONS : StreamsFragment.Mode.FOLLOWING;
    }

    @Override public void onResume() {
        super.onResume();

        // A stream iden in the launch intent overrides the saved mode. Grants and subscriptions
        // open under Following. Anything else opens under Conversations, including a stream not
        // found in the cache.
        if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey(LaunchActivity.EXTRA_STREAM_IDEN)) {
            Stream stream = StreamCache.findCachedStream(getActivity().getIntent().getStringExtra(LaunchActivity.EXTRA_STREAM_IDEN));

            if (stream instanceof Subscription || stream instanceof Grant) {
                modeSpinner.setSelection(1);
                showMode(modeForIndex(1));
            } else {
                modeSpinner.setSelection(0);
                showMode(modeForIndex(0));
            }

            // Relies on showMode above having put a StreamsFragment in the left pane.
            StreamsFragment streamsFragment = (StreamsFragment)getChildFragmentManager().a(R.id.left_pane_fragment);
            streamsFragment.selectStream(stream, true);
            // Removed once handled, so a later resume does not select the same stream again.
            getActivity().getIntent().removeExtra(LaunchActivity.EXTRA_STREAM_IDEN);
        }

        ((BaseActivity)getActivity()).supportInvalidateOptionsMenu();
    }

    final void showMode(StreamsFragment.Mode mode) {
        // Replace or add mode (stream list) fragment
        StreamsFragment modeFragment = ((StreamsFragment)getChildFragmentManager().a(R.id.left_pane_fragment));
        if (modeFragment != null) {
            modeFragment.setMode(mode);
        } else {
            getChildFragmentManager().a().a(R.id.left_pane_fragment, StreamsFragment.newInstance(mode)).a();
            getChildFragmentManager().b();
        }
    }

    public void onEventMainThread(StreamsFragment.StreamSelectedEvent event) {
        // Track conversation open
        if (event.stream != null) {
            Analytics.newEvent("conversation_opened").put("type", event.stream.getStreamType()).send();
        }

        // Replace or add conversation fragment. If null then remove
        StreamFragment streamFragment = (StreamFragment)getChildFragmentManager().a(R.id.right_pane_fragment);
        // A null stream clears the right pane.
        if (event.stream == null) {
            // Remove the fragment if present
            if (streamFragment != null) {
                getChildFragmentManager().a().b(streamFragment).a();
            }
        } else {
            // latestId is read only when a fragment exists. The short-circuit below keeps it from
            // being used when it is null.
            String latestId = streamFragment == null ? null : streamFragment.getArguments().getString(StreamFragment.ARG_STREAM_IDEN);

            // Replace or add fragment
            if (streamFragment == null || !latestId.equals(event.stream.getIdentifier())) {
                // Replaced only when the pane shows a different stream, so selecting the open
                // conversation again keeps its fragment.
                getChildFragmentManager().a().a(R.id.right_pane_fragment, StreamFragment.newInstance(event.stream.getIdentifier())).a(FragmentTransaction.TRANSIT_FRAGMENT_FADE).a();
            }
        }
    }

    @Override public void onStop() {
        super.onStop();

        ((BaseActivity)getActivity()).toolbar.removeView(modeSpinner);
    }
}
