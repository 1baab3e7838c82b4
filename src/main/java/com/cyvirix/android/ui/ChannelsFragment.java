/*
 * Shows a fixed catalog of channel cards and lets the user subscribe to or unsubscribe from each
 * one, plus a dialog for subscribing to any typed tag. Every resume rebinds each card through
 * bindChannel, which looks up the card's tag in the subscriptions cache to pick a subscribe or
 * unsubscribe button. A click sends the request through SubscriptionCrudService, records the tag
 * as pending and flips the button at once, without waiting for the result. While a tag is pending,
 * rebinding leaves its button alone; onEventMainThread clears the pending entries when an
 * operation event arrives, so the next resume reads the cache again.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.SubscribeService;
import com.cyvirix.android.etc.SubscriptionCrudService;
import com.cyvirix.android.models.streams.Subscription;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.ui.BaseFragment;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.Strings;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * getActivity() is cast to BaseActivity in onResume and to AuthenticatedActivity in bindChannel,
 * so a host that is not both fails with a ClassCastException.
 */
public class ChannelsFragment extends BaseFragment {
    /**
     * Bound by ButterKnife in onCreateView and null until then.
     */
    @InjectView(R.id.channel_enter_tag) View mEnterTag;
    /**
     * Tags with a subscribe or unsubscribe request in flight. Only the two button click handlers
     * add to it, and onEventMainThread removes from it. bindChannel skips the button update for
     * any tag found here.
     */
    final Set<String> pendingTags = new HashSet<String>();
    private final Set<String> pendingIds = new HashSet<String>();
    /** Tags of unsubscribe requests in flight, by the subscription iden that the result names. */
    private final Map<String, String> pendingUnsubscribes = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation. A restore passes a non-null bundle, so it sends no second
        // screen event.
        if (savedInstanceState == null) {
            Analytics.newScreenEvent("channels").send();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned root to
        // parent itself.
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.channels, parent, false);
        // Must run before the listener below, since this call is what assigns mEnterTag.
        ButterKnife.inject(this, root);

        mEnterTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click. The typed text goes straight to
                // SubscribeService, with no connectivity check and no pending mark. No card
                // changes until a later resume finds the new subscription in the cache.
                new MaterialDialog.Builder(getActivity())
                        .a(R.string.enter_channel_tag)
                        .c(R.color.dialog_title)
                        .g(1)
                        .e(R.string.subscribe)
                        .f(R.string.cancel)
                        .a(R.string.channel_tag_hint, new MaterialDialog.InputCallback() {
                            @Override
                            public final void a(CharSequence charSequence) {
                                SubscribeService.subscribe(charSequence.toString());
                            }
                        })
                        .h()
                        .show();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Non-null here because onCreateView always returns a view before any resume. Every card
        // is looked up in it, so each id must exist in the channels layout, or bindChannel throws
        // a NullPointerException.
        final View root = getView();

        // The featured card repeats the values of a card bound later in this method, and two of
        // the update cards below likewise repeat later cards. Each pair keys on the same tag, so
        // both copies show the same state after each rebind.
        bindChannel(
                root.findViewById(R.id.channel_featured),
                "https://images.example/channels/android.png?w=376&h=376&fit=crop",
                "Android",
                "Hear about big Android news fast.",
                "android", "ujxPklLhvyKsjz3dxYnZeK"
        );

        // Cards are looked up section by section and bound one at a time. Rebinding on every
        // resume brings each button back in step with the cache after it changes.
        final View channelUpdatesApp = root.findViewById(R.id.channel_app_updates);
        final View channelUpdatesHumbleBundle = root.findViewById(R.id.channel_updates_humble_bundle);
        final View channelUpdatesXkcd = root.findViewById(R.id.channel_xkcd);
        final View channelUpdatesOnTheHouse = root.findViewById(R.id.channel_updates_on_the_house);

        bindChannel(
                channelUpdatesApp,
                "https://images.example/channels/app-updates.png?w=376&h=376&fit=crop",
                "Acme",
                "Keep up with Acme news and updates.",
                "cyvirix",
                "ujxPklLhvyKsjAsYUxjwho"
        );

        bindChannel(
                channelUpdatesHumbleBundle,
                "https://images.example/channels/humble-bundle.png?w=376&h=376&fit=crop",
                "Humble Bundle",
                "Never miss a Bundle. Pay what you want and help charity.",
                "humblebundle",
                "ujxPklLhvyKsjz7AnahSi4"
        );

        bindChannel(
                channelUpdatesXkcd,
                "https://images.example/channels/xkcd.png?w=376&h=376&fit=crop",
                "xkcd",
                "Every new xkcd post, pushed right to you.",
                "xkcd",
                "ujxPklLhvyKsjxQWuu7bu8"
        );

        bindChannel(
                channelUpdatesOnTheHouse,
                "https://images.example/channels/on-the-house.png?w=376&h=376&fit=crop",
                "EA's On the House",
                "New free games from EA!",
                "onthehouse",
                "ujxPklLhvyKsjz6v1TRYHI"
        );

        final View channelAndroid = root.findViewById(R.id.channel_android);
        final View channelFirstDrive = root.findViewById(R.id.channel_first_drive);
        final View channelNsHipster = root.findViewById(R.id.channel_ns_hipster);
        final View channelDaringFireball = root.findViewById(R.id.channel_daring_fireball);
        final View channelHackerNews = root.findViewById(R.id.channel_hacker_news);
        final View channelAndroidPoliceApks = root.findViewById(R.id.channel_android_police_apks);
        final View channelAospa = root.findViewById(R.id.channel_aospa_updates);
        final View channelCyanogenMod = root.findViewById(R.id.channel_cyanogenmod_updates);

        bindChannel(
                channelAndroid,
                "https://images.example/channels/android.png?w=376&h=376&fit=crop",
                "Android",
                "Hear about big Android news fast.",
                "android",
                "ujxPklLhvyKsjz3dxYnZeK"
        );

        bindChannel(
                channelFirstDrive,
                "https://images.example/channels/first-drive.png?w=376&h=376&fit=crop",
                "First Drive",
                "Top Gear first drive of new vehicles.",
                "firstdrive",
                "ujxPklLhvyKsjzZxLvFRbE"
        );

        bindChannel(
                channelNsHipster,
                "https://images.example/channels/nshipster.png?w=376&h=376&fit=crop",
                "NSHipster",
                "Catch the new weekly NSHipster posts right away.",
                "nshipster",
                "ujxPklLhvyKsjAxvu5mF6i"
        );

        bindChannel(
                channelDaringFireball,
                "https://images.example/channels/daring-fireball.png?w=376&h=376&fit=crop",
                "Daring Fireball",
                "New posts on Daring Fireball by John Gruber, pushed right to you.",
                "daringfireball",
                "ujxPklLhvyKsjz6BzTqPRc"
        );

        bindChannel(
                channelHackerNews,
                "https://images.example/channels/hacker-news.png?w=376&h=376&fit=crop",
                "Hacker News 500",
                "Pushing Hacker News stories as soon as they reach 500 points.",
                "newsyc500",
                "ujxPklLhvyKsjAlhw4X3xA"
        );

        bindChannel(
                channelAndroidPoliceApks,
                "https://images.example/channels/android-police-apk.png?w=376&h=376&fit=crop",
                "Android Police APK Downloads",
                "Know about the biggest Android app updates right away and get the APK before it is even on the Play Store.",
                "androidpoliceapks",
                "udeUGsjAtxbrkQI8"
        );

        bindChannel(
                channelAospa,
                "https://images.example/channels/aospa.png?w=376&h=376&fit=crop",
                "AOSPA Updates",
                "The latest updates from the Paranoid Android team!",
                "aospa",
                "udgXosjzZ2K35GjQ"
        );

        bindChannel(
                channelCyanogenMod,
                "https://images.example/channels/cyanogenmod.png?w=376&h=376&fit=crop",
                "CyanogenMod Updates",
                "Follow CyanogenMod progress, pushing for updates every week or two.",
                "cyanogenmod-updates",
                "ujxPklLhvyKsjAfL6koz1w"
        );

        // This section reuses two tags already bound above. Clicking either copy flips only that
        // card's button, until the next resume rebinds both from the cache.
        final View channelGaming = root.findViewById(R.id.channel_humble_bundle);
        final View channelGamingSteam = root.findViewById(R.id.channel_steam);
        final View channelGamingOnTheHouse = root.findViewById(R.id.channel_on_the_house);
        final View channelGamingIndieFund = root.findViewById(R.id.channel_indie_fund);

        bindChannel(
                channelGaming,
                "https://images.example/channels/humble-bundle.png?w=376&h=376&fit=crop",
                "Humble Bundle",
                "Never miss a Bundle. Pay what you want and help charity.",
                "humblebundle",
                "ujxPklLhvyKsjz7AnahSi4"
        );

        bindChannel(
                channelGamingSteam,
                "https://images.example/channels/steam.png?w=376&h=376&fit=crop",
                "Steam Deals",
                "Always know about the best new deals on Steam.",
                "steamdeals",
                "ujxPklLhvyKsjApeYOlza0"
        );


        bindChannel(
                channelGamingOnTheHouse,
                "https://images.example/channels/on-the-house.png?w=376&h=376&fit=crop",
                "EA's On the House",
                "New free games from EA!",
                "onthehouse",
                "ujxPklLhvyKsjz6v1TRYHI"
        );

        bindChannel(
                channelGamingIndieFund,
                "https://images.example/channels/indie-fund.png?w=376&h=376&fit=crop",
                "Indie Fund",
                "Hear about new games backed by Indie Fund.",
                "indiefund",
                "ujxPklLhvyKsjzXY2MuKES"
        );

        final View channelOatmeal = root.findViewById(R.id.channel_oatmeal);
        final View channelComicsExplosm = root.findViewById(R.id.channel_explosm);

        bindChannel(
                channelOatmeal,
                "https://images.example/channels/oatmeal.jpg?w=376&h=376&fit=crop",
                "The Oatmeal",
                "Get new posts to the Oatmeal sent right to you.",
                "theoatmeal",
                "ujxPklLhvyKsjAyxL0OZu8"
        );

        bindChannel(
                channelComicsExplosm,
                "https://images.example/channels/explosm.png?w=376&h=376&fit=crop",
                "Cyanide & Happiness",
                "New Cyanide and Happiness comics.",
                "explosm",
                "ujxPklLhvyKsjAiIAACUvY"
        );

        final View channelCrunchyrollNew = root.findViewById(R.id.channel_crunchyroll_new);
        final View channelItunesRentalOfTheWeek = root.findViewById(R.id.channel_itunes_rental_of_the_week);

        bindChannel(
                channelCrunchyrollNew,
                "https://images.example/channels/crunchyroll.png?w=376&h=376&fit=crop",
                "Crunchyroll New Shows",
                "New shows streaming on Crunchyroll.",
                "crunchyrollnew",
                "ujxPklLhvyKsjAc7VbudgW"
        );

        bindChannel(
                channelItunesRentalOfTheWeek,
                "https://images.example/channels/rental-of-the-week.png?w=376&h=376&fit=crop",
                "iTunes Rental of the Week",
                "Apple's weekly $0.99 rental on iTunes.",
                "rentaloftheweek",
                "ujxPklLhvyKsjz1v30m6MK"
        );

        final View channelTechGoogle = root.findViewById(R.id.channel_google_acquisitions);
        final View channelTechFacebook = root.findViewById(R.id.channel_fb_acquisitions);
        final View channelTechYahoo = root.findViewById(R.id.channel_yahoo_acquisitions);
        final View channelTechMicrosoft = root.findViewById(R.id.channel_microsoft_acquisitions);
        final View channelTechApple = root.findViewById(R.id.channel_apple_acquisitions);
        final View channelTechTwitter = root.findViewById(R.id.channel_twitter_acquisitions);

        bindChannel(
                channelTechGoogle,
                "https://images.example/channels/google-acquisitions.png?w=376&h=376&fit=crop",
                "Google Acquisitions",
                "Get notified when Google has acquired a company.",
                "googleacquisitions",
                "ujxPklLhvyKsjzYEHW2MSq"
        );

        bindChannel(
                channelTechFacebook,
                "https://images.example/channels/facebook-acquisitions.png?w=376&h=376&fit=crop",
                "Facebook Acquisitions",
                "Get notified when Facebook has acquired a company.",
                "fbacquisitions",
                "ujxPklLhvyKsjz75FtmGdw"
        );

        bindChannel(
                channelTechYahoo,
                "https://images.example/channels/yahoo-acquisitions.png?w=376&h=376&fit=crop",
                "Yahoo Acquisitions",
                "Get notified when Yahoo has acquired a company.",
                "yahooacquisitions",
                "ujxPklLhvyKsjAaGSBFa44"
        );

        bindChannel(
                channelTechMicrosoft,
                "https://images.example/channels/microsoft-acquisitions.png?w=376&h=376&fit=crop",
                "Microsoft Acquisitions",
                "Get notified when Microsoft has acquired a company.",
                "microsoftacquisitions",
                "ujxPklLhvyKsjz4cUpemD6"
        );

        bindChannel(
                channelTechApple,
                "https://images.example/channels/apple-acquisitions.png?w=376&h=376&fit=crop",
                "Apple Acquisitions",
                "Get notified when Apple has acquired a company.",
                "appleacquisitions",
                "ujxPklLhvyKsjAdr4zL1C8"
        );

        bindChannel(
                channelTechTwitter,
                "https://images.example/channels/twitter-acquisitions.png?w=376&h=376&fit=crop",
                "Twitter Acquisitions",
                "Get notified when Twitter has acquired a company.",
                "twitteracquisitions",
                "ujxPklLhvyKsjz1lmDeVKC"
        );

        ((BaseActivity) getActivity()).supportInvalidateOptionsMenu();
        // Runs on every resume, right after the options menu is invalidated, so the host's menu
        // and title are reset whenever this fragment comes back.
        getActivity().setTitle(R.string.channels);
    }

    /**
     * Fills one card and chooses its button. Image, text, button visibility and loader visibility
     * are reset on every call. The button's label, color and listener are set only when neither
     * the tag nor channelId is pending. The cache lookup uses the tag alone.
     */
    private void bindChannel(View view, String imageUrl, String title, String description, String tag, String channelId) {
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        final TextView title2 = (TextView) view.findViewById(R.id.title);
        final TextView description2 = (TextView) view.findViewById(R.id.description);
        final TextView subscribe = (TextView) view.findViewById(R.id.channel_subscribe);
        final View loader = view.findViewById(R.id.channel_loader);

        // The image loads asynchronously; the card text below is set at once without waiting for
        // it.
        Picasso.with(BaseApplication.context)
                .load(imageUrl)
                .into(image);

        title2.setText(title);
        description2.setText(description);
        // These two lines run even for a pending tag, so every bound card ends with its button
        // visible and its loader gone.
        subscribe.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);

        final AuthenticatedActivity activity = (AuthenticatedActivity) getActivity();

        L.log("Updating channel %s", tag);

        // Leave the button as it is while an operation on this channel is still pending
        if (!pendingTags.contains(tag) && !pendingIds.contains(channelId)) {
            // A tag counts as subscribed when the subscriptions cache holds any stream under it.
            // Example: if tag "android" is in the cache and not pending, the card shows
            // unsubscribe. Once the delete event clears the pending mark and the cache no longer
            // has the tag, the next resume shows subscribe.
            final boolean exists = StreamCache.subscriptionsCache.findStream(tag) != null;

            if (!exists) {
                showSubscribe(activity, subscribe, channelId, tag);
            } else {
                showUnsubscribe(activity, subscribe, channelId, tag);
            }
        }
    }

    /**
     * Turns the card into a subscribe button and installs its click handler. The label flips to
     * unsubscribe before any result arrives, and pendingTags stops a resume from reverting it.
     */
    final void showSubscribe(final AuthenticatedActivity activity, final TextView subscribe, final String channelId, final String tag) {
        subscribe.setText(R.string.subscribe);

        subscribe.setTextColor(activity.getResources().getColor(R.color.accent_blue));

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection only a toast appears; nothing is sent and the button stays as
                // it is.
                if(!NetworkUtils.isConnected()) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show();
                }

                else {
                    // The steps run in order: send, mark pending, flip. The pending mark has to be
                    // set before any rebind, because the cache may not hold the new subscription
                    // yet and would otherwise restore the subscribe label.
                    SubscriptionCrudService.subscribe(tag);
                    pendingTags.add(tag);
                    showUnsubscribe(activity, subscribe, channelId, tag);
                }
            }
        });
    }

    /**
     * Turns the card into an unsubscribe button. Its handler needs the cached Subscription,
     * because the delete request goes by the subscription's iden, not by tag.
     */
    final void showUnsubscribe(final AuthenticatedActivity activity, final TextView subscribe, final String channelId, final String tag) {
        subscribe.setText(R.string.unsubscribe);

        subscribe.setTextColor(activity.getResources().getColor(R.color.accent_red));

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.isConnected()) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show();
                }

                else {
                    // The cast assumes the cache stores a Subscription under the tag; any other
                    // stream type throws a ClassCastException.
                    Subscription subscription = (Subscription) StreamCache.subscriptionsCache.findStream(tag);

                    // With no cached subscription, no request is sent, the tag is not marked
                    // pending and the button keeps its current state.
                    if (subscription != null) {
                        SubscriptionCrudService.unsubscribe(subscription.iden);
                        pendingTags.add(tag);
                        pendingUnsubscribes.put(subscription.iden, tag);

                        // The flip happens only once a request was sent.
                        showSubscribe(activity, subscribe, channelId, tag);
                    }
                }
            }
        });
    }

    /**
     * Takes the outcome of a subscription operation and clears the matching pending entries. It
     * touches no button, so cards change only at the next resume or click. Both extras pass
     * through Strings.nullToEmpty before they are used as keys, and each removal does nothing when
     * its key is absent.
     */
    public void onEventMainThread(SubscriptionCrudService.SubscriptionOperationEvent event) {
        Intent intent = event.intent;
        final String deleteSub = Strings.nullToEmpty(intent.getStringExtra(SubscriptionCrudService.deleteTagExtra));
        final String createSub = Strings.nullToEmpty(intent.getStringExtra(SubscriptionCrudService.createTagExtra));

        pendingIds.remove(deleteSub);
        // The map removal returns the tag recorded for this iden, or null if there is none, and
        // that value is then removed from pendingTags. Example: an unsubscribe stored iden "s1"
        // with tag "android". An event whose delete extra is "s1" drops that map entry and then
        // removes "android".
        pendingTags.remove(pendingUnsubscribes.remove(deleteSub));
        // A create result is matched by tag directly, because subscribe requests are sent with the
        // tag.
        pendingTags.remove(createSub);
    }
}
