package com.cyvirix.android.sms;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.sync2.FileCopyTask;
import app.util.AccountUtil;
import app.util.ContentResolverHelper;
import app.util.CursorUtil;
import app.util.LocaleFormat;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.Prefs;

/**
 * Per-message cache of sender, text body and uploaded image URLs. Reads and loads hold the
 * MmsCache.class lock. Image parts without a URL are copied and uploaded as a side effect of
 * loading.
 */
@TargetApi(19)
final class MmsCache {
    private static Uri mmsPartUri = Uri.parse("content://mms/part");

    static final HashMap<String, NotificationExtras> cache = new HashMap<>();
    /**
     * Holds parts whose copy and upload has been started, so a part is not uploaded again while
     * that upload is pending.
     */
    static final HashSet<Uri> uploadingUris = new HashSet<>();
    private static final HashSet<String> imageMimeTypes = new HashSet<>(Arrays.asList(
            "image/png", "image/x-png", "image/jpeg", "image/jpg", "image/pjpeg",
            "image/gif", "image/bmp", "image/x-ms-bmp", "image/webp", "image/heif",
            "image/heic", "image/tiff", "image/tif", "image/avif", "image/vnd.wap.wbmp"));

    /**
     * This starts at 0, so the first getInfo call resets the empty cache and records the time.
     */
    private static long lastClearTime;

    static void clear() {
        synchronized (MmsCache.class) {
            cache.clear();
        }
    }

    /**
     * An entry is stored even when some image URLs are still missing. URLs that arrive later show
     * up only after clear() or the daily reset.
     */
    static NotificationExtras getInfo(long threadId, String messageId) {
        synchronized (MmsCache.class) {
            if ((System.currentTimeMillis() - lastClearTime) > TimeUnit.DAYS.toMillis(1)) {
                // Clear the cache periodically to make sure we don't have stale cache entries
                MmsCache.cache.clear();
                lastClearTime = System.currentTimeMillis();
            }

            NotificationExtras info = cache.get(messageId);
            if (info == null) {
                info = loadInfo(Long.toString(threadId), messageId);
                cache.put(messageId, info);
            }

            return info;
        }
    }

    private static NotificationExtras loadInfo(String threadId, String messageId) {
        List<Uri> imageParts = new ArrayList<>();
        String sender = "";
        String body = "";

        // If several address rows match, the last one wins. With no rows the sender stays "".
        try (Cursor addrCursor = ContentResolverHelper.queryRows(Uri.parse(LocaleFormat.format("content://mms/%s/addr", messageId)), new String[]{"address"}, "type=?", new String[]{"137"}, null)) {
            // Get sender
            while (addrCursor != null && addrCursor.moveToNext()) {
                sender = CursorUtil.getStringOrDefault(addrCursor, "address", "");
            }
        }
        try (Cursor cursor = ContentResolverHelper.queryRows(mmsPartUri, null, "mid=?", new String[]{messageId}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String contentType = CursorUtil.getString(cursor, "ct");

                if (TextUtils.isEmpty(contentType))
                    continue;

                // With more than one text part, the last one read becomes the body.
                if (contentType.equals("text/plain")) {
                    body = CursorUtil.getString(cursor, "text");
                } else if (imageMimeTypes.contains(contentType)) {
                    long id = CursorUtil.getLong(cursor, "_id");
                    Uri uri = ContentUris.withAppendedId(mmsPartUri, id);
                    imageParts.add(uri);

                    try {
                        // A file url may have been stored under the part's content location ("cl")
                        String guid = CursorUtil.getString(cursor, "cl");
                        String fileUrl = Prefs.getString(guid);
                        if (!TextUtils.isEmpty(fileUrl)) {
                            // This moves the URL from the guid key to the per-part key, so the
                            // loop below finds it by part URI.
                            Prefs.putString(uri + "_url", fileUrl);
                            Prefs.remove(guid);
                            Logger.logDebug("Handed over file url for guid " + guid);
                        }
                    } catch (Exception e) {
                        // The handover is optional, go on with the next part
                    }
                }
            }
        }

        List<String> extracted = new ArrayList<>();
        for (Uri filePart : imageParts) {
            String cacheKey = filePart + "_url";
            String cached = Prefs.getString(cacheKey);
            if (!TextUtils.isEmpty(cached)) {
                // Already uploaded, reuse the cached file url
                extracted.add(cached);
            } else if (!uploadingUris.contains(filePart)
                    && (NetworkUtils.isWifiConnected() || !AccountUtil.UserSettings.getBoolean("mms_sync_wifi_only"))) {

                // No file url yet, copy the part and upload it

                Intent successIntent = new Intent(CyvirixApplication.instance, FileUploadedReceiver.class);
                successIntent.putExtra("type", 2);
                successIntent.putExtra("thread_id", threadId);
                successIntent.putExtra(Intent.EXTRA_TEXT, messageId);
                successIntent.putExtra(Intent.EXTRA_STREAM, filePart);
                successIntent.putExtra("kv_key", cacheKey);
                successIntent.putExtra("success", true);

                Intent failureIntent = new Intent(CyvirixApplication.instance, FileUploadedReceiver.class);
                failureIntent.putExtra("type", 2);
                failureIntent.putExtra("thread_id", threadId);
                failureIntent.putExtra(Intent.EXTRA_TEXT, messageId);
                failureIntent.putExtra(Intent.EXTRA_STREAM, filePart);
                failureIntent.putExtra("kv_key", cacheKey);
                failureIntent.putExtra("success", false);

                Intent uploadIntent = new Intent(CyvirixApplication.instance, UploadMmsReceiver.class);
                uploadIntent.putExtra("success_intent", successIntent);
                uploadIntent.putExtra("failure_intent", failureIntent);

                FileCopyTask mmsCopy = new FileCopyTask(filePart, uploadIntent);
                mmsCopy.executeOnThreadPool();
                uploadingUris.add(filePart);

                Logger.logDebug("Starting to upload mms " + filePart);
            }
        }
        // Only URLs already stored are returned. Parts that are still uploading are left out.
        return new NotificationExtras(sender, body, extracted);
    }
}
