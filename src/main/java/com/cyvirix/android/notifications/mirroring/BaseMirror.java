/*
 * Helpers for mirroring another app's notification: extracting a wearable reply action, flattening
 * text gathered from the notification's views into newline-separated lines, and choosing an
 * encoded icon. Each is a static method that reads a NotificationSpec or values taken from it,
 * together with the application instance and feature flags; the class keeps no state of its own.
 */
package com.cyvirix.android.notifications.mirroring;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import com.cyvirix.android.util.ReplyToAllApps;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.track.Counter;
import com.cyvirix.substruct.track.Counters;
import com.cyvirix.substruct.util.AndroidVersion;
import com.cyvirix.substruct.util.Strings;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class BaseMirror {
    /**
     * Returns an action only on API 19 or later with mirroring enabled, when the wearable
     * extensions bundle holds an "actions" list; the first action with remote inputs wins. If
     * ReplyToAllApps does not allow the package, a counter tagged with the package name is
     * incremented and null returned, even when no action was found.
     */
    static Mirroring$WearReplyAction extractWearReplyAction(NotificationSpec notificationSpec) {
        Mirroring$WearReplyAction wearReplyAction = null;
        if (!AndroidVersion.isAtLeast(19) || !NotificationMirroringService.isEnabled) {
            return wearReplyAction;
        }
        Bundle extras = notificationSpec.notification.extras;
        if (extras == null || !extras.containsKey("android.wearable.EXTENSIONS")) {
            return wearReplyAction;
        }
        Bundle bundleCompat = extras.getBundle("android.wearable.EXTENSIONS");
        if (!bundleCompat.containsKey("actions")) return wearReplyAction;
        Mirroring$WearReplyAction replyAction = null;
        if (AndroidVersion.isAtLeast(21)) {
            // From API 21 the list holds Notification.Action objects, and only those with at least
            // one remote input qualify.
            for (Notification.Action action : (ArrayList<Notification.Action>) bundleCompat.get("actions")) {
                if (action.getRemoteInputs() == null || action.getRemoteInputs().length <= 0) continue;
                replyAction = new Mirroring$WearReplyAction(action, action.actionIntent);
                break;
            }
        } else {
            // Before API 21 the wearable actions are stored as plain bundles
            for (Bundle bundle : (ArrayList<Bundle>) bundleCompat.get("actions")) {
                // Each remote input bundle contributes its non-empty result key, and the keys are
                // paired with the action's PendingIntent.
                if (bundle.get("remoteInputs") == null) continue;
                Parcelable[] remoteInputs = bundle.getParcelableArray("remoteInputs");
                List<String> resultKeys = new ArrayList<String>(remoteInputs.length);
                for (Parcelable remoteInput : remoteInputs) {
                    String resultKey = ((Bundle) remoteInput).getString("resultKey");
                    if (Strings.isEmpty(resultKey)) continue;
                    resultKeys.add(resultKey);
                }
                PendingIntent pendingIntent = (PendingIntent) bundle.get("actionIntent");
                replyAction = new Mirroring$WearReplyAction(resultKeys, pendingIntent);
                break;
            }
        }
        if (ReplyToAllApps.isEnabledFor(notificationSpec.packageName)) {
            wearReplyAction = replyAction;
        } else {
            Counters.increment(Counter.named("wear_action_filtered").with("package_name", notificationSpec.packageName));
        }
        return wearReplyAction;
    }

    /**
     * Builds unique lines ordered by ascending view id, skipping the title view and any text equal
     * to the title, each ending in a newline; e.g. a title of "Inbox" with 3:"b", 5:"a", 7:"a"
     * gives "b\na\n".
     */
    static String buildInboxLines(String packageName, SparseArray<String> sparseArray) {
        List<Integer> viewIds = new ArrayList<Integer>();
        int size = sparseArray.size();
        for (int i = 0; i < size; i++) {
            viewIds.add(sparseArray.keyAt(i));
        }
        Collections.sort(viewIds);
        String title = sparseArray.get(android.R.id.title);
        // LinkedHashSet keeps first-seen order and drops repeated texts.
        Set<String> lines = new LinkedHashSet<String>();
        for (Integer viewId : viewIds) {
            if (viewId == android.R.id.title) continue;
            String text = sparseArray.get(viewId);
            if (Strings.isEmpty(text) || text.equals(title)) continue;
            lines.add(text);
        }
        // Gmail lines may start with another line's text; strip that prefix
        if (packageName.equals("com.google.android.gm") && lines.size() <= 4) {
            Set<String> trimmedLines = new LinkedHashSet<String>();
            for (String line : lines) {
                String trimmed = line;
                for (String other : lines) {
                    // With at most four lines, a line that starts with another line loses that
                    // line plus one separator character; e.g. "Ann" and "Ann hello" become "Ann"
                    // and "hello". If several lines match, the last one in iteration order
                    // decides.
                    if (!line.equals(other) && line.indexOf(other) == 0) {
                        trimmed = line.substring(other.length() + 1);
                    }
                }
                trimmedLines.add(trimmed);
            }
            // Refilling the same set keeps the order produced by the trimming loop and merges
            // lines that became equal.
            lines.clear();
            lines.addAll(trimmedLines);
        }
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append(line);
            builder.append('\n');
        }
        return builder.toString();
    }

    /**
     * Tries icon sources in order: for the two listed media packages, the bitmap in the expanded
     * view on API 16 or later; for the other listed package, the first type-11 action whose URI
     * decodes; then the large icon; then the small icon loaded from the posting app's resources.
     * Returns null if that small icon is an animation or cannot be decoded.
     */
    static String loadNotificationIcon(NotificationSpec notificationSpec, Collection<RemoteViewsAction> actions) throws PackageManager.NameNotFoundException, FileNotFoundException {
        if (notificationSpec.packageName.equals("com.google.android.music") || notificationSpec.packageName.equals("com.spotify.mobile.android.ui")) {
            Bitmap bitmap;
            if (Build.VERSION.SDK_INT >= 16 && notificationSpec.notification.bigContentView != null) {
                bitmap = RemoteViewsParser.extractBitmap(notificationSpec.notification.bigContentView);
            } else {
                bitmap = null;
            }
            if (bitmap != null) {
                return Icon.encode(bitmap);
            }
        } else if (notificationSpec.packageName.equals("com.rdio.android.ui")) {
            for (RemoteViewsAction action : actions) {
                if (action.type != 11) continue;
                Uri uri = (Uri) action.value;
                // Each URI is opened through the content resolver and decoded with inSampleSize 2,
                // halving both sides; a failed decode moves on to the next action.
                InputStream stream = BaseApplication.instance.getContentResolver().openInputStream(uri);
                BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                sampleOptions.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeStream(stream, null, sampleOptions);
                if (bitmap == null) continue;
                return Icon.encode(bitmap);
            }
        }
        if (notificationSpec.notification.largeIcon != null) {
            return Icon.encode(notificationSpec.notification.largeIcon);
        }
        // A package context is needed because the icon id belongs to the posting app's resources;
        // a missing package raises NameNotFoundException.
        Context packageContext = BaseApplication.instance.createPackageContext(notificationSpec.packageName, 0);
        if (packageContext.getResources().getDrawable(notificationSpec.notification.icon) instanceof AnimationDrawable) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; -1 means the resource could not be decoded as
        // a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(packageContext.getResources(), notificationSpec.notification.icon, options);
        if (options.outHeight == -1 || options.outWidth == -1) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // Icons over 60 px on either side are subsampled by the larger integer ratio; e.g. 120x200
        // gives max(2, 3) = 3.
        if (options.outHeight > 60 || options.outWidth > 60) {
            options.inSampleSize = Math.max(options.outHeight / 60, options.outWidth / 60);
        }
        return Icon.encode(BitmapFactory.decodeResource(packageContext.getResources(), notificationSpec.notification.icon, options));
    }
}
