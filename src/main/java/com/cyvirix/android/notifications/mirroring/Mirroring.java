/*
 * Decides which posted and removed status-bar notifications are mirrored, and queues the mirror or
 * dismissal work on a background task. onNotificationPosted filters grouped and summary
 * notifications, records the spec key, and calls mirrorSpec, which applies shouldSkip and a
 * per-package rate limit before Mirror.mirrorNotification runs. onNotificationRemoved sends a
 * dismissal only for keys recorded as mirrored and not suppressed. The static collections are
 * shared state guarded by the class lock that the synchronized methods hold. Separate helpers send
 * the mirroring toggle and messenger registration through Bridge.
 */
package com.cyvirix.android.notifications.mirroring;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.Bridge;
import com.cyvirix.android.extensions.MessagingExtensionsManager;
import com.cyvirix.android.util.WebSetup;
import com.cyvirix.substruct.app.BaseAsyncTask;
import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.track.Counter;
import com.cyvirix.substruct.track.Counters;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.AndroidVersion;
import com.cyvirix.substruct.util.InstalledApps;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.Strings;

import app.util.AccountUtil;

import notification.ExcludedPackages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Mirroring {
    /**
     * Keys of posted notifications that passed the group filters; a removal is only forwarded for
     * a key present here.
     */
    static final Set<String> mirroredKeys = new HashSet<>();
    /**
     * Maps the JSON key to StatusBarNotification.getKey, filled only on API 21 and above.
     */
    static final Map<String, String> systemKeys = new HashMap<>();
    /**
     * Keys whose next removal must not send a dismissal; each entry is consumed by that removal.
     */
    static final Set<String> suppressedKeys = new HashSet<>();
    static final Set<NotificationSpec> pendingSpecs = new HashSet<>();
    static final Map<String, Map<String, PendingIntent>> pendingIntents = new HashMap<>();
    static final Map<String, WearReplyAction> wearReplyActions = new HashMap<>();
    /**
     * Key of the latest notification from the chat package matched by name below, cleared when
     * that same notification is removed.
     */
    static volatile String lastWhatsAppKey = null;

    @TargetApi(18)
    synchronized static void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        int id = sbn.getId();
        String tag = sbn.getTag();

        // Group fields are only read on API 21 and above; below that level, every notification
        // skips these filters.
        if (AndroidVersion.isSdkAtLeast(21)) {

            boolean grouped = !Strings.isEmpty(sbn.getNotification().getGroup());
            boolean isSummary = (sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0;
            // Group children are skipped in favour of their summary, except for messaging
            // packages, whose individual messages are kept.
            if (grouped && !isSummary && !MessagingAppRegistry.isMessagingPackage(packageName)) {
                L.debug("Skip stacked notification, using summary");
                return;
            }

            boolean isWatchApp = InstalledApps.isInstalled("com.google.android.wearable.app");
            Object template = sbn.getNotification().extras.get("android.template");
            boolean isInbox = (template != null && template.toString().contains("InboxStyle"));
            boolean isWhatsApp = packageName.equals("com.whatsapp");

            boolean hasWhatsAppSummary = lastWhatsAppKey != null;
            // With the watch app installed, an InboxStyle summary from that package is skipped.
            // Without it, any summary is skipped once an individual notification from the package
            // has been recorded, that is, once lastWhatsAppKey is non-null.
            boolean isValidWhatsApp =
                    isWhatsApp && (
                    (isWatchApp && isSummary && isInbox) ||
                            (!isWatchApp && hasWhatsAppSummary && isSummary)
                    );
            if (isValidWhatsApp){
                L.debug("Skipping WhatsApp group summary in favor of individual notification");
                return;
            }

            // Other messaging packages, apart from one excluded by name, lose their summaries
            // because their individual notifications are mirrored instead.
            boolean isDefaultApp = !isWhatsApp && MessagingAppRegistry.isMessagingPackage(packageName)
                    && !packageName.equals("com.groupme.android");
            if (isSummary && isDefaultApp) {
                L.debug("Skip group summary from app supporting reply");
                return;
            }
        }

        NotificationSpec spec = new NotificationSpec(packageName, id, tag, sbn.getNotification());
        // This is set only after the filters pass, so a skipped summary never becomes the recorded
        // key.
        if (packageName.equals("com.whatsapp")) {
            lastWhatsAppKey = spec.key;
        }
        if (AndroidVersion.isSdkAtLeast(21)) {
            systemKeys.put(spec.key, sbn.getKey());
        }
        // The key is recorded even if mirrorSpec then skips the notification, so its removal still
        // reaches dismissSpec, which runs shouldSkip again.
        mirroredKeys.add(spec.key);
        mirrorSpec(spec);
    }

    synchronized static void mirrorSpec(final NotificationSpec spec) {
        if (shouldSkip(spec, false)) return;

        // A notification over the limit is dropped and counted; it is not queued for later.
        if (!RateLimiter.isWithinRateLimit(spec.packageName)) {
            L.e("Rate limiting " + spec.packageName);
            Counters.report(Counter.create("app_ratelimited")
                    .put("package_name", spec.packageName));

        } else {
            // spec is final so the anonymous task can capture it; the mirror work runs in
            // runInBackground.
            new BaseAsyncTask() {
                @Override
                protected final void runInBackground() {
                    try {
                        Mirror.mirrorNotification(spec);
                    } catch (Throwable t) {
                        // Every throwable is caught so that one bad notification does not escape
                        // the task. Missing resources and out-of-memory errors are not reported,
                        // and stack traces are logged only in debuggable builds.
                        if (!(t instanceof Resources.NotFoundException)
                                && !(t instanceof OutOfMemoryError))
                            Errors.reportThrowable(t);

                        if (AndroidUtils.isDebuggable())
                            L.e(Log.getStackTraceString(t));
                    }
                }
            }.executeSerially();
        }
    }

    @TargetApi(18)
    synchronized static void onNotificationRemoved(StatusBarNotification sbn) {

        String packageName = sbn.getPackageName();
        int id = sbn.getId();
        String tag = sbn.getTag();

        // The key depends only on package, id and tag, so this spec gets the same key the
        // notification had when it was posted.
        final NotificationSpec spec = new NotificationSpec(packageName, id, tag, sbn.getNotification());
        if (AndroidVersion.isSdkAtLeast(21)) {
            systemKeys.remove(spec.key);
        }
        // Cleared only when the removed notification is the recorded one; a removal of another
        // notification from the package leaves it set.
        if (packageName.equals("com.whatsapp") && spec.key.equals(lastWhatsAppKey)) {
            lastWhatsAppKey = null;
        }
        if (!mirroredKeys.contains(spec.key)) {
            L.info("Ignoring dismissal of uid " + spec.key);
            return;
        }
        mirroredKeys.remove(spec.key);

        // remove returns true only when the key was present, so a suppressed removal consumes its
        // entry and sends nothing.
        if (suppressedKeys.remove(spec.key)) {
            return;
        }

        dismissSpec(spec);
    }

    synchronized static void dismissSpec(final NotificationSpec spec) {

        if (shouldSkip(spec, false)) return;

        new BaseAsyncTask() {
            @Override
            protected final void runInBackground() {
                try {
                    Mirror.sendDismissal(spec);
                } catch (Throwable t) {
                    if (!(t instanceof Resources.NotFoundException)
                            && !(t instanceof OutOfMemoryError))
                        Errors.reportThrowable(t);

                    if (AndroidUtils.isDebuggable())
                        L.e(Log.getStackTraceString(t));
                }
            }
        }.executeSerially();
    }

    /**
     * Returns true to skip. The checks run in order: master setting, account, connectivity,
     * Wi-Fi-only, minimum priority, then ongoing notifications from the listed packages. force
     * affects only the final extension check.
     */
    public static boolean shouldSkip(NotificationSpec n, boolean force) {
        if (!AccountUtil.UserSettings.getBoolean("mirroring_enabled")) return true;

        if (!AccountUtil.hasAccount()) return true;
        if (!NetworkUtils.isConnected()) return true;
        if (AccountUtil.UserSettings.getBoolean("mirroring_wifi_only") && !NetworkUtils.isOnWifi()) {
            L.info("Mirroring disabled when not on WiFi");
            return true;
        }
        if (n.notification != null
                && Build.VERSION.SDK_INT >= 16
                && n.notification.priority == Notification.PRIORITY_MIN) {
            // Don't mirror minimum-priority notifications
            return true;
        }
        if (n.notification != null && (n.notification.flags & Notification.FLAG_ONGOING_EVENT) != 0
                && (n.packageName.startsWith("net.dinglisch.android.taskerm")
                || n.packageName.startsWith("com.ninja.sms")
                || n.packageName.startsWith("com.ninja.sms.promo")
                || n.packageName.startsWith("com.textra")
                || n.packageName.startsWith("com.bbm")
                || n.packageName.startsWith("org.adblockplus.android")
                || n.packageName.startsWith("com.sand.airdroid")
                || n.packageName.startsWith("com.pomotodo")
        )) {
            // Ongoing notifications from these apps are ignored
            return true;
        }
        // These own-package cases return false before the exclusion lists, so ExcludedPackages and
        // MirroringDisabledApps cannot block them.
        if ((n.packageName.equals(CyvirixApplication.instance.getPackageName())
                && ((n.notification != null && n.notification.icon == 2130837697)
                        || n.id == 3))) {
            // These notifications of this app are let through before the squelch check
            return false;
        }

        if (n.packageName.equals(CyvirixApplication.instance.getPackageName()) && n.id == 6) {
            return false;
        }

        if (ExcludedPackages.isExcluded(n.packageName)
                || MirroringDisabledApps.isDisabled(n.packageName)) {
            return true;
        }
        // Apps with a messaging extension are skipped unless forced, the default SMS app or com.disa
        return !force
                && MessagingExtensionsManager.INSTANCE.getExtensions().get(n.packageName) != null
                && !(!AccountUtil.UserSettings.getBoolean("sms_sync_enabled") && isDefaultSmsPackage(n.packageName))
                && !n.packageName.equals("com.disa");
    }

    /**
     * Builds the identity of a notification as a JSON string with package_name, tag and id. A
     * missing tag is stored as JSON null, so a null tag and a missing tag give the same key. Keys
     * starting with "{" are parsed back in CyvirixMessagingExtension.
     */
    static String buildKey(final String packageName, final int id, final String tag) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("package_name", packageName);
            jObject.put("tag", tag == null ? JSONObject.NULL : tag);
            jObject.put("id", id);
            return jObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires API 19 and the telephony feature, so devices without telephony always return false
     * here.
     */
    public static boolean isDefaultSmsPackage(final String packageName) {
        return AndroidVersion.isSdkAtLeast(19)
                && CyvirixApplication.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && packageName.equals(Telephony.Sms.getDefaultSmsPackage(CyvirixApplication.instance));
    }

    public static boolean isRunning() {
        // Throws in the main process; elsewhere it is true when the listener is enabled on API 18
        // or above, or when the compat service flag is set.
        if (app.util.AndroidUtils.isMainProcess())
            throw new RuntimeException("Don't call this from the main process, call getIsRunning");
        return (Build.VERSION.SDK_INT >= 18 && NotificationMirrorer.isListenerEnabled()
                || CompatNotificationMirroringService.running);
    }

    public static synchronized void registerMessenger(final Messenger messenger) {
        // Message.obtain takes a pooled message, and the messenger travels in obj.
        Message m = Message.obtain();
        m.what = 7;
        m.obj = messenger;
        Bridge.connectAndSend(m);
    }

    public static synchronized void unregisterMessenger(final Messenger messenger) {
        Message m = Message.obtain();
        m.what = 16;
        m.obj = messenger;
        Bridge.connectAndSend(m);
    }

    public static synchronized void sendMirroringToggle(final boolean on) {
        // Turning mirroring on runs the setup task before the toggle is sent; arg1 carries 1 for
        // on and 0 for off.
        if (on) WebSetup.notificationsEntry.runSetupTask();
        Message m = Message.obtain();
        m.what = 8;
        m.arg1 = on ? 1 : 0;
        Bridge.connectAndSend(m);
    }
}
