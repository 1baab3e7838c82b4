/*
 * Tablet home screen with a chat list on the left and the open stream on the right. A toolbar
 * spinner, added in onResume and removed in onPause, switches the left list between conversations
 * and following and stores the chosen position in user settings. Opening a stream posts an
 * ArchiveRequest on Events. onEventMainThread answers it by replacing the right pane and storing
 * the stream key in the activity intent. onStart reads that key back to reopen the stream,
 * choosing the matching left tab first.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentTransaction;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.android.ui.StreamFragment;

import app.analytics.Analytics;
import app.base.BaseFragment;
import app.model.push.Chat2;
import app.model.push.Channel2;
import app.model.push.PushTarget;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.Events;

public class DualPaneHomeFragment extends BaseFragment {
    /**
     * Inflated anew on each resume and removed from the toolbar on the matching pause.
     */
    private Spinner spinner;

    /**
     * Static entry point run by LaunchActivityRunnable when the post from onStart executes.
     */
    public static void showNavigation(final LaunchActivity activity) {
        openNavigation(activity);
    }

    /**
     * Static entry point run by StreamOpenRunnable; it posts the stream as an ArchiveRequest
     * instead of replacing the pane directly.
     */
    public static void openStream(final PushTarget stream) {
        postStreamSelected(stream);
    }

    /**
     * Maps spinner positions to list modes in adapter order: 0 (people) gives CONVERSATIONS, while
     * 1 (following) or any other value gives FOLLOWING.
     */
    private ChatListFragment.ChatListMode modeForPosition(int position) {
        return position == 0 ? ChatListFragment.ChatListMode.CONVERSATIONS : ChatListFragment.ChatListMode.FOLLOWING;
    }

    /**
     * Returns null until a ChatListFragment has been placed in R.id.left.
     */
    private ChatListFragment leftFragment() {
        return (ChatListFragment) getChildFragmentManager().findFragmentById(R.id.left);
    }

    private static void openNavigation(LaunchActivity activity) {
        activity.getNavigation().open();
    }

    private static void postStreamSelected(PushTarget stream) {
        Events.post(new ConversationAdapter2.ArchiveRequest(stream));
    }

    /**
     * Reuses the existing left list by switching its mode; a new ChatListFragment with that mode
     * is created only when none exists.
     */
    private void showLeftMode(ChatListFragment.ChatListMode mode) {
        if (leftFragment() != null) {
            leftFragment().setMode(mode);
        } else {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.left, ChatListFragment.newInstance(mode))
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final LaunchActivity activity = (LaunchActivity) getActivity();
        activity.setTitle("");

        // run after the current UI pass has finished
        getView().post(new LaunchActivityRunnable(activity));

        // onEventMainThread stores the open stream's key here, so a stream opened earlier is
        // reopened when the fragment starts again; a missing or empty key opens nothing.
        String streamKey = getActivity().getIntent().getStringExtra("stream_key");
        if (!TextUtils.isEmpty(streamKey)) {
            PushTarget target = SyncCache.findSyncable(streamKey);

            // open the stream unless it is already selected
            if (!(leftFragment() != null && leftFragment().getSelectedChannel() != null && leftFragment().getSelectedChannel().equals(target))) {
                // change tab as needed
                if (target instanceof Channel2 || target instanceof Chat2) {
                    // Channels and chats are listed under the following tab; any other target,
                    // including a null lookup result, shows conversations.
                    showLeftMode(ChatListFragment.ChatListMode.FOLLOWING);
                } else {
                    showLeftMode(ChatListFragment.ChatListMode.CONVERSATIONS);
                }
                // Posted so that the stream opens after the current UI pass, once the left-pane
                // change queued above has had a chance to apply.
                getView().post(new StreamOpenRunnable(target));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // add the mode spinner to the toolbar
        final LaunchActivity activity = (LaunchActivity)getActivity();
        // The navigation is opened on every resume and closed again in onPause.
        activity.getNavigation().open();
        // Inflated without attaching so that it can be added to toolbarContainer at the end of
        // this method and removed in onPause.
        spinner = (Spinner) activity.getLayoutInflater().inflate(
                R.layout.stub_toolbar_spinner, activity.toolbarContainer, false);
        spinner.setVisibility(View.VISIBLE);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.stub_toolbar_spinner_title,
                new String[] {
                        activity.getString(R.string.label_people),
                        activity.getString(R.string.label_following)
                });
        adapter.setDropDownViewResource(R.layout.stub_toolbar_spinner_row);
        spinner.setAdapter(adapter);
        // The new spinner starts at the last position used, defaulting to 0 (people).
        spinner.setSelection(AccountUtil.UserSettings.getIntOr("last_pushes_mode_tablet", 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored position becomes the default in onResume and is reported in the screen
                // event.
                AccountUtil.UserSettings.putInt("last_pushes_mode_tablet", position);
                showLeftMode(modeForPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        activity.toolbarContainer.addView(spinner);
    }

    @Override
    public void onPause() {
        super.onPause();

        final LaunchActivity activity = (LaunchActivity)getActivity();
        // Pairs with the add in onResume, so that resuming again does not leave a second spinner
        // in the toolbar.
        activity.toolbarContainer.removeView(spinner);
        activity.getNavigation().close();
    }

    /**
     * Replaces whatever the right pane shows with the requested stream; no back-stack entry is
     * added, so back does not return to the previous stream.
     */
    public void onEventMainThread(ConversationAdapter2.ArchiveRequest event) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.right, StreamFragment.newInstance(event.conversation))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();

        // remember the open stream so onStart can restore it
        getActivity().getIntent().putExtra("stream_key", event.conversation.getKey());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent only on fresh creation, and reports the mode index last stored by the spinner.
        if (savedInstanceState == null) {
            Analytics.newScreenEvent("home").putString("layout", "tablet")
                    .putInt("last_mode_index", AccountUtil.UserSettings.getInt("last_pushes_mode_tablet"))
                    .send();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dual_pane, container, false);
    }
}
