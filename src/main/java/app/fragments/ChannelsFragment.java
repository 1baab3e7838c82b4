/*
 * Shows a fixed set of channel cards and lets the user follow or unfollow each one. Each card's
 * text and image come from ChannelInfoRequester.channelInfoCache, and its button state comes from
 * SyncCache.subscriptions; when a card's info is missing, the card shows its loader and a request
 * is posted. bindAllChannels redraws every card on start and again when a sync or channel-info
 * event arrives, so a card fills in or changes state only on such a redraw. Button clicks go
 * through FollowClickListener and UnfollowClickListener into subscribe and unsubscribe, which
 * start background tasks and swap the button for the loader until the next redraw.
 */
package app.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.base.BaseFragment;
import app.model.push.Channel2;
import push.ChannelInfoRequester;
import app.resources.ApiClient;
import app.sync.SyncCache;
import app.sync2.DeleteFileTask;
import app.sync2.SubscribeChannelTask;
import app.util.AndroidUtils;
import app.util.NetworkUtils;
import app.util.CrashReporter;

public class ChannelsFragment extends BaseFragment {
    /**
     * Package names whose info has already been requested, so repeated redraws do not post the
     * same request again. Example: "android" is bound twice per redraw (big card and tech1), but
     * only the first bind without cached info adds the key and posts. Entries are never removed in
     * this class, so each key is requested at most once per fragment instance.
     */
    private final Set<String> pendingKeys = new HashSet<>();

    /**
     * Static entry point used by FollowClickListener; forwards to the private subscribe.
     */
    public static void subscribeClicked(ChannelsFragment owner, String packageName, TextView button, View loadingView, View clicked) {
        owner.subscribe(packageName, button, loadingView, clicked);
    }

    /**
     * Static entry point used by UnfollowClickListener; forwards to the private unsubscribe.
     */
    public static void unsubscribeClicked(ChannelsFragment owner, String packageName, TextView button, View loadingView, View clicked) {
        owner.unsubscribe(packageName, button, loadingView, clicked);
    }

    /**
     * Puts the button in its not-followed state; each redraw sets a fresh listener, replacing
     * whichever one the previous state had.
     */
    private void showFollowButton(TextView button, View loadingView, String packageName) {
        button.setText(R.string.label_follow);
        button.setTextColor(getResources().getColor(R.color.text_primary));
        button.setOnClickListener(new FollowClickListener(this, packageName, button, loadingView));
    }

    /**
     * With no network this only shows a toast and leaves the card unchanged. Otherwise it starts a
     * SubscribeChannelTask on the thread pool, hides the button and shows the loader; a later
     * bindChannelCard with cached info makes the button visible again and hides the loader.
     */
    private void subscribe(String packageName, TextView button, View loadingView, View clicked) {
        // show error if not connected to network
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(getActivity(), R.string.toast_no_connectivity, Toast.LENGTH_LONG).show();
            return;
        }

        new SubscribeChannelTask(packageName).executeOnThreadPool();

        button.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the same no-network check as subscribe, then starts a DeleteFileTask on the URL
     * ApiClient builds from the cached subscription's iden.
     */
    private void unsubscribe(String packageName, TextView button, View loadingView, View clicked) {
        // show error if not connected to network
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(getActivity(), R.string.toast_no_connectivity, Toast.LENGTH_LONG).show();
            return;
        }

        Channel2 channel = SyncCache.subscriptions.get(packageName);
        if (channel != null) {
            // Only a subscription present in SyncCache.subscriptions can be deleted, since its
            // iden is needed to build the URL.
            new DeleteFileTask(ApiClient.getChannelUrl(channel.iden)).executeOnThreadPool();
        }

        button.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Without cached info the card shows its loader and a request is posted at most once per key.
     * With info, the image, name and description are set, and the button shows Follow or Following
     * depending on whether SyncCache.subscriptions holds the key.
     */
    private void bindChannelCard(View base, String packageName) {
        View loadingView = base.findViewById(R.id.loading);

        JSONObject info = ChannelInfoRequester.channelInfoCache.get(packageName);
        if (info == null) {
            // show loading view
            loadingView.setVisibility(View.VISIBLE);
            if (!pendingKeys.contains(packageName)) {
                pendingKeys.add(packageName);
                ChannelInfoRequester.postChannelInfoRequest(packageName);
            }
        } else {
            final ImageView image = base.findViewById(R.id.image);
            final TextView name = base.findViewById(R.id.name);
            final TextView description = base.findViewById(R.id.description);
            final TextView button = base.findViewById(R.id.button);

            try {
                // fit() sizes the image to the ImageView's laid-out bounds, and centerCrop trims
                // the overflow evenly from both sides.
                Picasso.get().load(info.getString("image_url")).fit().centerCrop().into(image);
                name.setText(info.getString("name"));
                description.setText(info.getString("description"));

                // Reached only after all three JSON fields were read. If any field is missing, the
                // exception skips these lines, so the loader stays visible, yet the button state
                // below is still set.
                button.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            } catch (JSONException e) {
                CrashReporter.reportException(e);
            }

            Channel2 channel = SyncCache.subscriptions.get(packageName);
            if (channel == null) {
                showFollowButton(button, loadingView, packageName);
            } else {
                showFollowingButton(button, loadingView, packageName);
            }
        }
    }

    private void showFollowingButton(TextView button, View loadingView, String packageName) {
        button.setText(R.string.label_following);
        button.setTextColor(getResources().getColor(R.color.darkgreen));
        button.setOnClickListener(new UnfollowClickListener(this, packageName, button, loadingView));
    }

    /**
     * Binds each card in the layout to a package name. Some names appear on several cards
     * (android, xkcd and humblebundle each twice), and each card is bound on its own while
     * pendingKeys deduplicates the requests. getView() must already return the inflated layout.
     */
    private void bindAllChannels() {
        View rootView = getView();
        View big = rootView.findViewById(R.id.big);
        View featured1 = rootView.findViewById(R.id.featured1);
        View featured2 = rootView.findViewById(R.id.featured2);
        View featured3 = rootView.findViewById(R.id.featured3);
        View featured4 = rootView.findViewById(R.id.featured4);
        View featured5 = rootView.findViewById(R.id.featured5);

        bindChannelCard(big, "android");
        bindChannelCard(featured1, "cyvirix");
        bindChannelCard(featured2, "humblebundle");
        bindChannelCard(featured3, "xkcd");
        bindChannelCard(featured4, "crunchyrollnew");
        bindChannelCard(featured5, "channels");

        View category1 = rootView.findViewById(R.id.tech1);
        View category2 = rootView.findViewById(R.id.tech2);
        View category3 = rootView.findViewById(R.id.tech3);
        View category4 = rootView.findViewById(R.id.tech4);
        bindChannelCard(category1, "android");
        bindChannelCard(category2, "newsyc500");
        bindChannelCard(category3, "nshipster");
        bindChannelCard(category4, "daringfireball");

        View category5 = rootView.findViewById(R.id.comics1);
        View category6 = rootView.findViewById(R.id.comics2);
        View category7 = rootView.findViewById(R.id.comics3);
        View category8 = rootView.findViewById(R.id.comics4);
        bindChannelCard(category5, "explosm");
        bindChannelCard(category6, "theoatmeal");
        bindChannelCard(category7, "xkcd");
        bindChannelCard(category8, "loadingartist");

        View category9 = rootView.findViewById(R.id.gaming1);
        View category10 = rootView.findViewById(R.id.gaming2);
        View category11 = rootView.findViewById(R.id.gaming3);
        bindChannelCard(category9, "humblebundle");
        bindChannelCard(category10, "steamdeals");
        bindChannelCard(category11, "indiefund");
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.label_channels);

        // update status bar
        Window window = getActivity().getWindow();
        // Dark status-bar icons are requested only on API 23 and newer and only when the
        // light_system_bars resource is true; the background colour is set on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getResources().getBoolean(R.bool.light_system_bars)) {
            AndroidUtils.setLightStatusBar(window);
        }
        window.setStatusBarColor(getResources().getColor(R.color.channels_background));

        // Redrawing on every start picks up follow state that changed while the fragment was
        // stopped.
        bindAllChannels();
    }

    /**
     * A sync can change SyncCache.subscriptions, so all buttons are redrawn.
     */
    public void onEventMainThread(SyncReceiver.SyncEvent event) {
        bindAllChannels();
    }

    /**
     * Cards that were still waiting on info are filled from the cache on this redraw.
     */
    public void onEventMainThread(ChannelInfoRequester.ChannelInfoEvent event) {
        bindAllChannels();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is tracked only on a fresh creation, not when the fragment is recreated from
        // saved state.
        if (savedInstanceState == null) {
            Analytics.trackScreen("channels");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channels, container, false);
    }
}
