/*
 * Sets up process-wide state when the app starts: two shared OkHttp clients, a crash handler,
 * preferences, notification channels, the night mode default, push token retrieval, and watchers
 * that request SMS sync on connectivity changes and empty the contact-name cache when contacts
 * change. onCreate stores the instance before anything else runs, because the static helpers such
 * as createNotificationChannels read it. It also listens on the event bus: after a sync it
 * rebuilds the direct-share shortcuts from the synced devices, and after an in-app purchase it
 * stores the purchase data at most once and schedules a sync. The private header, logging and 401
 * handlers take an OkHttp Interceptor.Chain and are reached through public wrappers.
 */
package com.cyvirix.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.cyvirix.android.etc.ClipboardSync;
import com.cyvirix.android.etc.CrashReceiver;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.android.notifications.Notifier;
import com.cyvirix.android.sms.ContactCache;
import com.cyvirix.android.sms.SmsObserverReceiver;
import com.cyvirix.android.sms.SmsSyncReceiver;
import com.cyvirix.android.ui.ShareActivity;
import com.squareup.picasso.Picasso;

import app.model.push.DefaultUser;
import app.model.push.Device;
import app.model.push.PushTarget;
import app.fragments.ProUpgradeFragment2;
import app.resources.ChannelGroupHelper;
import app.resources.Features;
import app.resources.HeaderInterceptor;
import app.resources.LoggingInterceptor;
import app.resources.NetworkCallbacks;
import app.resources.PushTokenListener;
import app.resources.UnauthorizedInterceptor;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.BackgroundTask;
import app.util.ContentResolverHelper;
import app.util.Events;
import app.util.LocaleFormat;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.Permissions;
import app.util.Prefs;
import app.util.RoundIconTransformation;
import app.analytics.Analytics;

import app.messaging.PushToken;

import app.compat.ChannelHelper;

import app.theme.NightModeDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.shortcuts.ShareShortcut;
import app.shortcuts.ShortcutHelper;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CyvirixApplication extends Application {
    /**
     * The no-argument Handler binds to the looper of the thread that initialises this class; the
     * framework creates the Application on the main thread, so work posted here runs there.
     */
    public static final Handler mainHandler = new Handler();
    /**
     * Client for API calls: each request passes through the header, 401 and logging interceptors,
     * added as network interceptors in that order, so they see the request actually sent over the
     * network.
     */
    public static final OkHttpClient networkClient;
    public static final OkHttpClient timeoutClient;
    public static CyvirixApplication instance;

    static {
        networkClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new HeaderInterceptor())
                .addNetworkInterceptor(new UnauthorizedInterceptor())
                .addNetworkInterceptor(new LoggingInterceptor())
                .build();

        // Separate client with 30-second read and write timeouts and none of the interceptors
        // above, so its requests get no added headers, no request logging and no account removal
        // on 401.
        timeoutClient = new OkHttpClient.Builder()
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();

    }

    /**
     * Notification channels exist only from Android O, so older versions return at once. It reads
     * instance, so it must run after onCreate has set it.
     */
    private static void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager nm = instance.getSystemService(NotificationManager.class);

        // While the "notification_channels_v2" flag is unset, the "channels", "default" and
        // "important" channels are deleted first; the flag is written only at the end, so if this
        // method stops midway the deletion runs again on the next start.
        if (!Prefs.getBoolean("notification_channels_v2")) {
            nm.deleteNotificationChannel("channels");
            nm.deleteNotificationChannel("default");
            nm.deleteNotificationChannel("important");
        }

        // Two groups: "pushing" holds the me, friends and following channels, "other" holds
        // default, important and persistent.
        String pushingGroupId = "pushing";
        NotificationChannelGroup pushingGroup = new NotificationChannelGroup(pushingGroupId,
                instance.getString(R.string.label_pushes));
        String otherGroupId = "other";
        NotificationChannelGroup otherGroup = new NotificationChannelGroup(otherGroupId,
                instance.getString(R.string.label_other));
        ChannelGroupHelper.createChannelGroup(nm, pushingGroup);
        ChannelGroupHelper.createChannelGroup(nm, otherGroup);

        // Importance is high for me, friends and important, default for following, and low for
        // default and persistent.
        NotificationChannel me = new NotificationChannel("me",
                instance.getString(R.string.label_me),
                NotificationManager.IMPORTANCE_HIGH);
        me.setGroup(pushingGroupId);
        NotificationChannel friends = new NotificationChannel("friends",
                instance.getString(R.string.label_friends),
                NotificationManager.IMPORTANCE_HIGH);
        friends.setGroup(pushingGroupId);
        // Following uses the ID "channels2"; the old "channels" ID is only ever deleted above,
        // never created again.
        NotificationChannel following = new NotificationChannel("channels2",
                instance.getString(R.string.label_following),
                NotificationManager.IMPORTANCE_DEFAULT);
        following.setGroup(pushingGroupId);
        NotificationChannel defaultNotification = new NotificationChannel("default",
                instance.getString(R.string.label_default),
                NotificationManager.IMPORTANCE_LOW);
        defaultNotification.setGroup(otherGroupId);
        NotificationChannel important = new NotificationChannel("important",
                instance.getString(R.string.label_important),
                NotificationManager.IMPORTANCE_HIGH);
        important.setGroup(otherGroupId);
        NotificationChannel persistent = new NotificationChannel("persistent",
                instance.getString(R.string.label_persistent),
                NotificationManager.IMPORTANCE_LOW);
        persistent.setGroup(otherGroupId);

        ChannelHelper.createChannel(nm, me);
        ChannelHelper.createChannel(nm, friends);
        ChannelHelper.createChannel(nm, following);
        ChannelHelper.createChannel(nm, defaultNotification);
        ChannelHelper.createChannel(nm, important);
        ChannelHelper.createChannel(nm, persistent);

        Prefs.putBoolean("notification_channels_v2", true);
    }

    /**
     * Forwards to logMessage, which drops null or empty strings before calling PushToken.record.
     */
    public static void recordLog(String str) {
        logMessage(str);
    }

    /**
     * Public entry points for the private chain handlers below; each returns the Response from
     * chain.proceed after adding headers, acting on a 401 or logging the exchange.
     */
    public static Response headerInterceptor(Interceptor.Chain chain) throws IOException {
        return addHeaders(chain);
    }

    public static Response unauthorizedInterceptor(Interceptor.Chain chain) throws IOException {
        return checkUnauthorized(chain);
    }

    public static Response loggingInterceptor(Interceptor.Chain chain) throws IOException {
        return logRequest(chain);
    }

    /**
     * Creates a random UUID on the first call, or whenever the stored value is null or empty, and
     * saves it, so later calls return the same ID for as long as the stored preference is kept.
     */
    public static String getInstallId() {
        String id = Prefs.getString("install_id");

        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            Prefs.putString("install_id", id);
        }

        return id;
    }

    /**
     * Formats the constant 406 into the %d slot of the fixed template.
     */
    public static String getUserAgent() {
        return LocaleFormat.format("Notecast Android %d (gzip)", 406);
    }

    private static void logMessage(String str) {
        if (!TextUtils.isEmpty(str)) {
            PushToken.record(str);
        }
    }

    /**
     * Copies the request with User-Agent, Accept and Accept-Encoding set; header() replaces any
     * value already present rather than adding a second one.
     */
    private static Response addHeaders(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request request = originalRequest.newBuilder()
                .header("User-Agent", getUserAgent())
                .header("Accept", "application/json; charset=utf-8")
                .header("Accept-Encoding", "gzip")
                .build();
        return chain.proceed(request);
    }

    /**
     * Logs method and URL before sending and, for a status outside 200 to 299, the code with the
     * method and URL of response.request(). Any exception while building the error log line is
     * swallowed so logging cannot change the outcome, and the response is returned unread.
     */
    private static Response logRequest(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Logger.logDebug("Making request: %s %s", request.method(), request.url().toString());
        Response response = chain.proceed(request);

        if (!response.isSuccessful()) {
            try {
                Logger.logDebug("Got error code %d for %s request to %s", response.code(), response.request().method(), response.request().url().toString());
            } catch (Exception ignored) {
            }
        }

        return response;
    }

    /**
     * Lets the request complete, then on HTTP 401 removes the stored account, if there is one,
     * with the reason "401_from_server". The response is still returned unchanged, so the caller
     * sees the 401 too.
     */
    private static Response checkUnauthorized(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (response.code() == 401) {
            if (AccountUtil.hasAccount())
                AccountUtil.removeAccount("401_from_server");
        }

        return response;
    }

    /**
     * Order matters: instance is set first because the static helpers read it, the crash handler
     * is installed before the rest so later failures reach it, and Prefs is initialised before the
     * calls that read preferences. The SMS refresh and clipboard sync are triggered in every
     * process; the rest runs only in the main process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BaseApplication.instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashReceiver.CrashHandler());
        Prefs.initialize();
        SmsObserverReceiver.sendRefresh();
        ClipboardSync.triggerSync();
        // The main process, where SMS sync runs, sets up UI state and watches connectivity and
        // contacts.
        if (AndroidUtils.isMainProcess()) {
            createNotificationChannels();
            Notifier.init();
            // Registers this object on the event bus so the onEventMainThread methods below
            // receive sync and purchase events; only the main process registers.
            Events.register(this);
            // Dark theme only for pro accounts that turned it on
            if (AccountUtil.hasAccount() && AccountUtil.isPro()
                    && AccountUtil.UserSettings.getBoolean("dark_mode")) {
                NightModeDelegate.setDefaultNightMode(2);
            } else {
                NightModeDelegate.setDefaultNightMode(1);
            }
            // Requests the current FCM registration token asynchronously; only a success listener
            // is attached, so PushTokenListener is called only when a token arrives.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new PushTokenListener());

            // Monitor changes in connectivity state to enable SMS syncing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NetworkCallbacks.registerDefaultNetworkCallback(AndroidUtils.getConnectivityManager(),
                        new ConnectivityManager.NetworkCallback() {
                    // A default network callback fires onAvailable right away if a network is
                    // already up. This flag skips that first call when a network was up at
                    // registration, so only later changes request a sync.
                    private boolean firstCallback = NetworkUtils.isNetworkConnected();
                    @Override
                    public void onAvailable(Network network) {
                        if (firstCallback) {
                            firstCallback = false;
                            return;
                        }
                        // A sync is requested only when an account exists, SMS sync is turned on
                        // in user settings, and the device is connected over Wi-Fi.
                        if (AccountUtil.hasAccount()
                                && AccountUtil.UserSettings.getBoolean("sms_sync_enabled")
                                && NetworkUtils.isNetworkConnected()
                                && NetworkUtils.isWifiConnected()) {
                            SmsSyncReceiver.requestSync();
                        }
                    }
                });
            } else {
                registerReceiver(new BroadcastReceiver() {
                    // Unlike the O and later path, this starts as true: CONNECTIVITY_ACTION is a
                    // sticky broadcast, so a newly registered receiver gets the current state at
                    // once, and that first delivery is skipped.
                    private boolean firstCallback = true;
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (firstCallback) {
                            firstCallback = false;
                            return;
                        }
                        if (AccountUtil.hasAccount()
                                && AccountUtil.UserSettings.getBoolean("sms_sync_enabled")
                                && NetworkUtils.isNetworkConnected()
                                && NetworkUtils.isWifiConnected()) {
                            SmsSyncReceiver.requestSync();
                        }
                    }
                }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }

            // Monitor changes in the contacts for SMS contact names
            if (Permissions.areAllGranted(Features.CONTACT_PERMISSIONS)) {
                // Watches the contacts URI and its descendants (the true argument); any change
                // empties ContactCache.cache while holding the ContactCache.class lock. With a
                // null Handler, onChange is called on a binder thread. The observer is registered
                // only if the contact permissions are granted when onCreate runs.
                ContentResolverHelper.getResolver().registerContentObserver(
                        ContactsContract.Contacts.CONTENT_URI, true, new ContentObserver(null) {
                            @Override
                            public boolean deliverSelfNotifications() {
                                return true;
                            }

                            @Override
                            public void onChange(boolean selfChange) {
                                synchronized (ContactCache.class) {
                                    ContactCache.cache.clear();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Handles each sync event by rebuilding the direct-share shortcuts in a BackgroundTask queued
     * with executeSerially; it returns early below Android M and while SyncCache has not loaded.
     */
    public void onEventMainThread(SyncReceiver.SyncEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!SyncCache.isLoaded()) {
            return;
        }
        new BackgroundTask() {
            @Override
            protected void performWork() {
                // prevShortcuts is null until a first publish has been saved, which forces a
                // rebuild.
                Set<String> prevShortcuts = Prefs.getStringSet("shortcuts");
                List<PushTarget> pushTargets = new ArrayList<>();
                boolean hideDirectShare = AccountUtil.UserSettings.getBoolean("hide_direct_share");
                // With direct share hidden, the target list stays empty, so existing shortcuts are
                // cleared and an empty list is published and an empty set saved.
                if (!hideDirectShare) {
                    pushTargets.addAll(SyncCache.devices.copyAll());
                    Collections.sort(pushTargets);
                    // The default user goes first, ahead of the devices sorted by their natural
                    // order, and the list is then cut to the launcher's limit. Example: with a
                    // limit of 4 and 5 devices, the list is the default entry plus the first 3
                    // sorted devices.
                    pushTargets.add(0, DefaultUser.INSTANCE);
                    int maxShortcuts = ShortcutHelper
                            .getMaxShortcutCount(CyvirixApplication.instance);
                    if (pushTargets.size() > maxShortcuts) {
                        pushTargets = pushTargets.subList(0, maxShortcuts);
                    }
                }

                // Only the set of IDs is compared with the saved one, so when it matches nothing
                // is rebuilt, even if a target's name changed.
                Set<String> newShortcuts = new HashSet<>();
                for (PushTarget target : pushTargets)
                    newShortcuts.add(target.getIden());

                if (prevShortcuts != null && prevShortcuts.equals(newShortcuts))
                    return;

                ShortcutHelper.clearShortcuts(CyvirixApplication.instance);

                List<ShareShortcut> shortcuts = new ArrayList<>();
                for (PushTarget target : pushTargets) {
                    // A target without a name gets no shortcut, but its ID is still in the saved
                    // set.
                    if (TextUtils.isEmpty(target.getName()))
                        continue;
                    try {
                        int iconId = R.drawable.ic_everything;
                        if (target instanceof Device) {
                            iconId = ((Device) target).getPlaceholderResId();
                        }
                        // Picasso's get() blocks until the bitmap is ready, so this relies on
                        // running inside the background task; an IOException while loading skips
                        // only this target.
                        IconCompat icon = IconCompat.createWithBitmap(
                                Picasso.get()
                                        .load(iconId)
                                        .transform(new RoundIconTransformation(144, 144))
                                        .get());
                        // Tapping the shortcut opens ShareActivity with the target's stream key
                        // and the from_shortcut flag.
                        Intent intent = new Intent(CyvirixApplication.instance, ShareActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.putExtra("stream_key", target.getKey());
                        intent.putExtra("from_shortcut", true);
                        // The shortcut ID is the target's iden, the same value stored in
                        // newShortcuts, so the next comparison matches the published set.
                        shortcuts.add(new ShareShortcut.Builder(CyvirixApplication.instance, target.getIden())
                                .setShortLabel(target.getName())
                                .setIcon(icon)
                                .setIntent(intent)
                                .setLongLived(true)
                                .setCategories(new HashSet<String>(
                                        Collections.singletonList("com.cyvirix.android.category.SHARE_TARGET")))
                                .build());
                    } catch (IOException exception) {
                        Logger.logInfo(Log.getStackTraceString(exception));
                    }
                }

                ShortcutHelper.publishShortcuts(CyvirixApplication.instance, shortcuts);

                // Saved only after publishing, so if the task throws earlier, the next sync event
                // compares against the old set and tries again.
                Prefs.putStringSet("shortcuts", newShortcuts);
            }
        }.executeSerially();
    }

    /**
     * Serialises the SKU and purchase token to JSON and stores it in the user settings at most
     * once.
     */
    public void onEventMainThread(ProUpgradeFragment2.PurchaseSuccessEvent event) {
        try {
            JSONObject data = new JSONObject();
            data.put("productId", event.sku);
            data.put("purchaseToken", event.token);
            String str = data.toString();
            // Cases in order: identical data already stored returns silently; different data
            // already stored is kept and an analytics event sent; an account that is already pro
            // only sends an event; otherwise the data is saved and a sync is scheduled.
            if (str.equals(AccountUtil.UserSettings.getString("inapp_purchase_data")))
                return;
            if (!TextUtils.isEmpty(AccountUtil.UserSettings.getString("inapp_purchase_data"))) {
                Analytics.trackEvent("not_overwriting_exiting_purchase_data");
                return;
            }

            if (AccountUtil.isPro()) {
                Analytics.trackEvent("new_purchase_already_pro");
                return;
            }

            Analytics.trackEvent("finish_pro_upgrade");
            AccountUtil.UserSettings.putString("inapp_purchase_data", str);
            SyncReceiver.scheduleSync();
        } catch (JSONException e) {
            // put with literal keys and string values does not throw here, so this only converts
            // the checked exception.
            throw new RuntimeException(e);
        }

    }
}
