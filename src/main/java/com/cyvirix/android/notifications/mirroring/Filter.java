/*
 * Decides whether a posted notification should be mirrored. The checks run in order: the global
 * disable flag, account presence and connectivity, then this app's own marked notifications pass
 * before the minimum-priority, Wi-Fi-only and ongoing rules apply. Two helpers recognise this
 * app's own notifications by package name plus a fixed icon resource or notification id.
 */
package com.cyvirix.android.notifications.mirroring;

import android.os.Build;

import com.cyvirix.android.auth.User;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.L;

public class Filter {
    static boolean shouldMirror(NotificationSpec notificationSpec) {
        if (KV.getBoolean("mirroring_disabled") || !User.hasAccount() || !NetworkUtils.isConnected()) {
            return false;
        }
        if (Filter.isOwnAppNotification(notificationSpec)) {
            return true;
        }
        // Notifications at PRIORITY_MIN (-2) are rejected only on API 16 or later, where the
        // priority field exists.
        if (notificationSpec.notification != null && Build.VERSION.SDK_INT >= 16 && notificationSpec.notification.priority == -2) {
            return false;
        }
        if (KV.getBoolean("only_mirror_on_wifi") && !NetworkUtils.isOnWifi()) {
            L.log("Mirroring disabled when not on WiFi");
            return false;
        }
        boolean ongoing = notificationSpec.notification != null && (notificationSpec.notification.flags & 2) != 0;
        // An ongoing notification (flag 2) is rejected only when its package starts with one of
        // the listed prefixes; every other notification passes.
        if (!ongoing || !notificationSpec.packageName.startsWith("net.dinglisch.android.taskerm") && !notificationSpec.packageName.startsWith("com.ninja.sms") && !notificationSpec.packageName.startsWith("com.ninja.sms.promo") && !notificationSpec.packageName.startsWith("com.textra") && !notificationSpec.packageName.startsWith("com.bbm") && !notificationSpec.packageName.startsWith("org.adblockplus.android") && !notificationSpec.packageName.startsWith("com.sand.airdroid") && !notificationSpec.packageName.startsWith("com.pomotodo")) return true;
        return false;
    }

    static boolean isOwnAppNotification(NotificationSpec notificationSpec) {
        // Because && binds tighter than ||, this needs this app's package and either the fixed
        // icon id on a present notification or notification id -8.
        return notificationSpec.packageName.equals(BaseApplication.instance.getPackageName()) && (notificationSpec.notification != null && notificationSpec.notification.icon == 2130837711 || notificationSpec.id == -8);
    }

    static boolean isOwnAppDismissalNotification(NotificationSpec notificationSpec) {
        // Within this app's package, id 8 alone marks a dismissal notification.
        return notificationSpec.packageName.equals(BaseApplication.instance.getPackageName()) && notificationSpec.id == 8;
    }
}
