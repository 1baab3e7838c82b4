package com.cyvirix.android.sms;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import app.resources.ApiClient;
import app.resources.Features;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import app.model.push.Recipient;
import app.model.push.Conversation;
import app.model.push.ThreadMessage.MessageDirection;
import com.cyvirix.android.base.BaseIntentService;
import app.util.HttpClient;
import com.cyvirix.substruct.util.QuietException;
import app.util.CursorUtil;
import app.util.EndToEndCrypto;
import app.util.ContentResolverHelper;
import com.cyvirix.substruct.util.L;
import app.util.Permissions;
import app.util.Prefs;
import app.util.StringUtils;
import app.util.AndroidUtils;
import app.util.AccountUtil;
import app.util.WrappedException;
import app.sms.tasks.SmsListTask;
import com.cyvirix.android.sms.SmsSync.ThreadEntry;
import com.cyvirix.android.etc.DeleteFileService;
import com.cyvirix.android.etc.SyncService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import crypto.CryptoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SmsSyncService extends BaseIntentService {
    /**
     * Cached SMS state lives for 90 days past the last upload, since each upload pushes
     * "sms_expires_at" forward by this amount. Once that passes with no upload, saved MMS files
     * and all cached state are discarded.
     */
    private static final long cacheExpiryMillis = TimeUnit.DAYS.toMillis(90);
    
    /**
     * This is volatile so other threads see it without locking. requestSync sets it before the
     * service starts, and the finally block in processIntent clears it, including on early returns.
     */
    static volatile boolean syncing;
    private static final String[] messageColumns = new String[]{"_id", "transport_type", "body", "date", "date_sent", "read", "type", "status", "error_code", "m_type", "err_type", "normalized_date"};

    private static JSONArray latestThreads;
    /**
     * Keyed by the first 20 characters of a message body. It is read under the class lock in
     * messageToJson.
     */
    public static final HashMap<String, String> guidsByBodyPrefix = new HashMap<String, String>();
    /**
     * Holds the last uploaded latest message of each thread, keyed by the thread id as a string.
     * It is persisted under "latest_messages" and compared against to skip unchanged threads.
     */
    static JSONObject latestMessages = new JSONObject();

    @Override
    protected final void processIntent(Intent intent) throws IOException, CryptoException, JSONException {
        long startTime = System.currentTimeMillis();
        try {
            syncing = true;

            if (!AccountUtil.isLoggedIn() || TextUtils.isEmpty(AccountUtil.getDeviceIden())) {
                return;
            }

            // On the very first run, start the 90-day expiry clock.
            if (!Prefs.containsKey("sms_expires_at")) {
                Prefs.putLong("sms_expires_at", startTime + cacheExpiryMillis);
            }

            boolean flushCache = intent.getBooleanExtra("flush_cache", false);
            boolean expired;
            // This is the same class lock that guards latestThreads, latestMessages and
            // guidsByBodyPrefix elsewhere in this class.
            synchronized (SmsSyncService.class) {
                expired = System.currentTimeMillis() > Prefs.getLong("sms_expires_at");
                if (expired) {
                    L.info("SMS data expired, clearing");
                    for (String key : Prefs.getAll().keySet()) {
                        if (key.startsWith("content://mms")) {
                            String uri = Prefs.getString(key);
                            Prefs.remove(key);
                            DeleteFileService.requestFileDelete(uri);
                            L.info("Deleting expired MMS: " + uri);
                        }
                    }
                    MmsCache.clear();
                }
                // Dropping both caches makes the next comparison see no previous thread list. That
                // forces a full upload, and buildNotifications then only moves its watermark and
                // sends no notifications.
                if (flushCache || expired) {
                    latestMessages = new JSONObject();
                    latestThreads = null;
                    Prefs.remove("latest_threads");
                    Prefs.remove("latest_messages");
                } else if (latestThreads == null) {
                    String latestThreadsString = Prefs.getString("latest_threads");
                    String latestMessagesString = Prefs.getString("latest_messages");
                    try {
                        if (!TextUtils.isEmpty(latestThreadsString)) {
                            latestThreads = new JSONArray(latestThreadsString);
                        }
                        if (!TextUtils.isEmpty(latestMessagesString)) {
                            latestMessages = new JSONObject(latestMessagesString);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            // Expiry and cache loading above run even when SMS sync is turned off.
            if (!AccountUtil.UserSettings.getBoolean("sms_sync_enabled")) {
                return;
            }

            if (!Permissions.areAllGranted(Features.SMS_PERMISSIONS)) {
                Permissions.showPermissionNotification(new Intent("com.cyvirix.android.VIEW_SMS"), R.string.desc_sms_permissions);
                return;
            }

            syncThreads();
        } catch (Exception e) {
            String message = StringUtils.firstNonEmpty(new CharSequence[]{e.getMessage()});
            // Errors whose message starts with "table" or "no such", and any SecurityException,
            // are swallowed. Everything else is passed to SyncService.scheduleRetry and rethrown.
            if (!message.startsWith("table") && !message.startsWith("no such") && !(e instanceof SecurityException)) {
                SyncService.scheduleRetry(intent);
                throw e;
            }
        } finally {
            L.debug("Updating SMS took " + (System.currentTimeMillis() - startTime) + "ms");
            syncing = false;
            // Runs after every attempt, whether it succeeded, returned early or failed.
            SmsObserverReceiver.delayMillis = 500; // reset
        }
    }

    /**
     * Builds the current thread list and uploads it only if it differs from the previous one. An
     * "sms_changed" push goes out if either the thread list or any thread's messages changed, and
     * cached state is persisted only after that.
     */
    private static void syncThreads() throws IOException, CryptoException, JSONException {
        // get current threads
        ArrayList<ThreadEntry> threadSummaries = queryThreads();

        // gather data for each thread and build list to send
        JSONArray threads = new JSONArray();
        boolean shouldUpload = false;
        for (ThreadEntry summary : threadSummaries) {
            JSONArray recipients = new JSONArray();
            for (String recipientId : summary.recipientIds) {
                Recipient contact = RecipientCache.getRecipient(recipientId);
                JSONObject recipient = new JSONObject();
                recipient.put("name", contact.name);
                recipient.put("address", contact.address);
                recipient.put("number", contact.number);
                recipient.put("image_url", contact.imageUrl);
                recipients.put(recipient);
            }

            JSONObject thread = new JSONObject();
            thread.put("id", Long.toString(summary.threadId));
            thread.put("recipients", recipients);

            // A null result means the thread has no messages or its latest message matches the
            // cache. Note that "latest" is still put on the thread in the unchanged case.
            Runnable threadMessages = prepareMessages(summary.threadId, thread, recipients);
            if (threadMessages != null) {
                threadMessages.run();
                shouldUpload = true;
            }

            threads.put(thread);
        }

        // find out if thread list has changed
        JSONArray lastThreads = latestThreads;
        synchronized (SmsSyncService.class) {
            latestThreads = threads;
        }
        // sameThreads returns false when there is no previous list, so the first sync always
        // uploads.
        if (!sameThreads(lastThreads, threads)) {
            L.debug("Updating thread list");
            JSONObject increment = new JSONObject();
            increment.put("threads", threads);

            JSONObject payload = new JSONObject();
            payload.put("key", AccountUtil.getDeviceIden() + "_threads");
            if (EndToEndCrypto.isEncryptionEnabled()) {
                JSONObject data = new JSONObject();
                data.put("encrypted", true);
                data.put("ciphertext", EndToEndCrypto.encrypt(increment.toString()));
                payload.put("data", data);
            } else {
                payload.put("data", increment);
            }

            // A failed upload throws, so nothing is persisted and the expiry is not extended.
            // latestThreads has already been replaced in memory, though.
            if (!HttpClient.newAuthorizedRequest(ApiClient.getApiUrl()).post(payload).isSuccessful()) {
                throw new QuietException("Updating SMS threads failed");
            }
            shouldUpload = true;
        }

        if (shouldUpload) {
            // send SMS changed event
            JSONObject smsChangedMessage = new JSONObject();
            smsChangedMessage.put("type", "sms_changed");
            smsChangedMessage.put("source_device_iden", AccountUtil.getDeviceIden());
            JSONArray notifications = buildNotifications(lastThreads, threads);
            smsChangedMessage.put("notifications", notifications);

            JSONObject container = new JSONObject();
            container.put("type", "push");
            if (EndToEndCrypto.isEncryptionEnabled()) {
                JSONObject push = new JSONObject();
                push.put("encrypted", true);
                push.put("ciphertext", EndToEndCrypto.encrypt(smsChangedMessage.toString()));
                container.put("push", push);
            } else {
                container.put("push", smsChangedMessage);
            }

            HttpClient.newAuthorizedRequest(ApiClient.getPushUrl()).post(container);

            // Both caches are written together under the lock. deleteStaleMms must run after
            // latestMessages is final.
            synchronized (SmsSyncService.class) {
                Prefs.putString("latest_threads", latestThreads.toString());
                Prefs.putString("latest_messages", latestMessages.toString());

                deleteStaleMms();
            }

            Prefs.putLong("sms_expires_at", System.currentTimeMillis() + cacheExpiryMillis);
        }
    }

    private static ArrayList<ThreadEntry> queryThreads() {
        // build list of threads for this sync
        ArrayList<ThreadEntry> threadSummaries = new ArrayList<ThreadEntry>();

        // The provider returns at most 60 threads, newest first, and only the first 30 of those
        // are examined.
        Cursor cursor = ContentResolverHelper.queryRows(Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build(), null, null, null, "date DESC LIMIT 60");
        try {
            // A null cursor from the default projection gets one retry with an explicit column
            // list.
            if (cursor == null) {
                // retry with an explicit projection
                L.debug("Using fallback thread list query");
                cursor = ContentResolverHelper.queryRows(Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build(), new String[]{Telephony.Threads._ID, Telephony.Threads.RECIPIENT_IDS, Telephony.Threads.MESSAGE_COUNT}, null, null, "date DESC LIMIT 60");
            }
            if (cursor == null) {
                throw new QuietException("Bailing out of SMS sync, can't open cursor");
            }
            // Skipped rows still count toward the 30. For example, if 4 of the first 30 rows are
            // archived or empty, only 26 summaries come back.
            int count = Math.min(cursor.getCount(), 30);
            L.debug("Updating threads (" + count + " total)");

            // Archived threads are left out only when that package is not installed.
            boolean messagesInstalled = AndroidUtils.isPackageInstalled("com.google.android.apps.messaging");
            for (int i = 0; i < count; i++) {
                cursor.moveToNext();

                if (!messagesInstalled && CursorUtil.hasColumn(cursor, Telephony.Threads.ARCHIVED) && CursorUtil.getInt(cursor, Telephony.Threads.ARCHIVED) != 0) {
                    continue;
                }

                // skip empty threads
                if (CursorUtil.hasColumn(cursor, Telephony.Threads.MESSAGE_COUNT) && CursorUtil.getInt(cursor, Telephony.Threads.MESSAGE_COUNT) == 0) {
                    continue;
                }

                long id = CursorUtil.getLong(cursor, Telephony.Threads._ID);
                if (id < 0) {
                    continue;
                }

                String string = CursorUtil.getString(cursor, Telephony.Threads.RECIPIENT_IDS);
                String[] recipientIds = TextUtils.split(string, " ");
                if (recipientIds.length == 0) {
                    continue;
                }

                threadSummaries.add(new ThreadEntry(id, recipientIds));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new WrappedException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return threadSummaries;
    }

    private static Runnable prepareMessages(long threadId, JSONObject thread, JSONArray recipients) throws JSONException {
        // At most the 40 newest messages are read, ordered by normalized_date and then by date.
        try (Cursor messages = ContentResolverHelper.queryRows(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId), messageColumns, null, null, "normalized_date DESC,date DESC LIMIT 40")) {
            if (messages == null || !messages.moveToFirst()) {
                return null;
            }

            // The first row is the newest message. The do-while below starts again from this row,
            // so it also appears in the messages array.
            JSONObject latest = messageToJson(threadId, messages, recipients);
            thread.put("latest", latest);

            synchronized (SmsSyncService.class) {
                // The cache is updated here, before any upload has happened.
                if (sameLatestMessage(latestMessages.optJSONObject(Long.toString(threadId)), latest)) {
                    return null;
                }
                latestMessages.put(Long.toString(threadId), latest);
            }

            JSONArray messagesJson = new JSONArray();
            do {
                messagesJson.put(messageToJson(threadId, messages, recipients));
            } while (messages.moveToNext());

            return new SmsListTask(threadId, messagesJson);
        }
    }

    private static JSONObject messageToJson(long threadId, Cursor message, JSONArray recipients) throws JSONException {
        String id = CursorUtil.getString(message, Telephony.Sms._ID);
        String transportType = CursorUtil.getString(message, "transport_type");
        boolean isMms = transportType.equals("mms");
        int messageType = isMms ? CursorUtil.getInt(message, Telephony.Mms.MESSAGE_TYPE) : CursorUtil.getInt(message, Telephony.Sms.TYPE);
        // 128 is the MMS "send request" message type
        boolean sent = (!isMms && messageType >= Telephony.Sms.MESSAGE_TYPE_SENT) || (isMms && messageType == 128);

        String status = null;
        long date;
        // normalized_date is preferred when the column exists, otherwise the plain date is used.
        if (CursorUtil.hasColumn(message, "normalized_date")) {
            date = CursorUtil.getLong(message, "normalized_date");
        } else {
            date = CursorUtil.getLong(message, Telephony.TextBasedSmsColumns.DATE);
        }

        JSONObject result = new JSONObject();
        result.put("id", id);
        result.put("type", isMms ? "mms" : "sms");
        // Converts milliseconds to whole seconds, e.g. 90500 becomes 90.
        result.put("timestamp", date / 1000);
        result.put("direction", sent ? "outgoing" : "incoming");

        if (isMms) {
            NotificationExtras mmsContent = MmsCache.getInfo(threadId, id);
            // recipient_index is the first recipient whose address matches the MMS address by
            // phone-number comparison. It is left out when none match.
            for (int i = 0; i < recipients.length(); i++) {
                JSONObject recipient = recipients.getJSONObject(i);
                if (PhoneNumberUtils.compare(mmsContent.address, recipient.getString("address"))) {
                    result.put("recipient_index", i);
                    break;
                }
            }
            result.put("body", mmsContent.body);
            if (mmsContent.imageUrls.size() > 0) {
                JSONArray urls = new JSONArray();
                for (String url : mmsContent.imageUrls) {
                    urls.put(url);
                }
                result.put("image_urls", urls);
            }
        } else {
            result.put("body", CursorUtil.getString(message, Telephony.TextBasedSmsColumns.BODY));
            if (sent) {
                // Type 2 becomes "sent" and type 5 becomes "failed". Other outgoing types (3, 4
                // and 6) are reported as "queued".
                if (messageType == Telephony.Sms.MESSAGE_TYPE_SENT) {
                    status = "sent";
                } else if (messageType == Telephony.Sms.MESSAGE_TYPE_FAILED) {
                    status = "failed";
                } else {
                    status = "queued";
                }
            }
            if (status != null) {
                result.put("status", status);
            }
        }

        synchronized (SmsSyncService.class) {
            String body = result.optString("body");
            // Only the first 20 characters are used as the key. A 35-character body uses its first
            // 20, while an 8-character body uses all of itself.
            String guid = guidsByBodyPrefix.get(body.substring(0, Math.min(20, body.length())));
            if (!TextUtils.isEmpty(guid)) {
                result.put("guid", guid);
            }
        }

        return result;
    }

    // This doesn't check thread or recipients!
    private static boolean sameLatestMessage(JSONObject x, JSONObject y) throws JSONException {
        if (x == null && y == null) {
            return true;
        }
        if (x == null || y == null) {
            return false;
        }
        String[] keysToCompare = new String[] {"id", "type", "direction", "recipient_index", "body", "status", "icon", "guid"};
        for (String key : keysToCompare) {
            if (!x.optString(key).equals(y.optString(key))) {
                return false;
            }
        }
        JSONArray xUrls = x.optJSONArray("image_urls");
        JSONArray yUrls = y.optJSONArray("image_urls");
        if (xUrls == null && yUrls == null) {
            return true;
        }
        if (xUrls == null || yUrls == null || xUrls.length() != yUrls.length()) {
            return false;
        }
        for (int i = 0; i < xUrls.length(); i++) {
            if (!xUrls.getString(i).equals(yUrls.getString(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when there is no previous list. Threads are compared by position, so a
     * reordering alone counts as a change.
     */
    private static synchronized boolean sameThreads(JSONArray x, JSONArray y) throws JSONException {
        if (x == null) {
            return false;
        }

        if (x.length() != y.length()) {
            return false;
        }

        for (int i = 0; i < x.length(); i++) {
            JSONObject xThread = x.getJSONObject(i);
            JSONObject yThread = y.getJSONObject(i);

            if (!xThread.getString("id").equals(yThread.getString("id"))) {
                return false;
            }

            JSONArray xRecipients = xThread.getJSONArray("recipients");
            JSONArray yRecipients = yThread.getJSONArray("recipients");
            if (xRecipients != null || yRecipients != null) {
                if (xRecipients == null || yRecipients == null) {
                    return false;
                }
                if (xRecipients.length() != yRecipients.length()) {
                    return false;
                }
                for (int j = 0; j < xRecipients.length(); j++) {
                    JSONObject xRecipient = xRecipients.getJSONObject(j);
                    JSONObject yRecipient = yRecipients.getJSONObject(j);
                    String[] keysToCompare = new String[] {"name", "address", "number", "image_url"};
                    for (String key : keysToCompare) {
                        if (!xRecipient.optString(key).equals(yRecipient.optString(key))) {
                            return false;
                        }
                    }
                }
            }

            JSONObject xLatest = xThread.optJSONObject("latest");
            JSONObject yLatest = yThread.optJSONObject("latest");
            if (!sameLatestMessage(xLatest, yLatest)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no previous list, this only raises the "sms_notify_after" watermark to the newest
     * "timestamp" and returns nothing. Otherwise it notifies about incoming latest messages at or
     * after the watermark, then raises the watermark to the newest notified timestamp.
     */
    private static JSONArray buildNotifications(JSONArray x, JSONArray y) throws JSONException {
        JSONArray notifications = new JSONArray();

        long lastNotified = Prefs.getLong("sms_notify_after");
        if (x == null) {
            for (int i = 0; i < y.length(); i++) {
                JSONObject yLatest = y.getJSONObject(i).optJSONObject("latest");
                if (yLatest != null) {
                    lastNotified = Math.max(lastNotified, yLatest.getLong("timestamp"));
                }
            }
            // set last notified to the max timestamp in y.
            Prefs.putLong("sms_notify_after", lastNotified);
        } else {
            Map<String, Conversation> xThreads = threadsById(x);
            Map<String, Conversation> yThreads = threadsById(y);

            Set<String> allIds = new HashSet<String>();
            allIds.addAll(xThreads.keySet());
            allIds.addAll(yThreads.keySet());

            List<Conversation> notifiedThreads = new ArrayList<Conversation>();

            for (String id : allIds) {
                Conversation xThread = xThreads.get(id);
                Conversation yThread = yThreads.get(id);

                if (yThread == null || yThread.latest == null) {
                    continue;
                }

                if (yThread.latest.direction == MessageDirection.OUTGOING) {
                    continue;
                }

                if (yThread.latest.timestamp < lastNotified) {
                    continue;
                }

                if (xThread != null && xThread.latest != null && (xThread.latest.id.equals(yThread.latest.id) || xThread.latest.timestamp >= yThread.latest.timestamp)) {
                    continue;
                }

                notifiedThreads.add(yThread);
            }

            for (Conversation thread : notifiedThreads) {
                JSONObject notification = new JSONObject();
                notification.put("thread_id", thread.iden);
                notification.put("title", thread.getRecipientNames());
                notification.put("body", thread.latest.body);
                notification.put("timestamp", thread.latest.timestamp);
                if (thread.recipients.size() == 1 && !TextUtils.isEmpty(thread.recipients.get(0).imageUrl)) {
                    notification.put("image_url", thread.recipients.get(0).imageUrl);
                }
                notifications.put(notification);
                lastNotified = Math.max(lastNotified, thread.latest.timestamp);
            }
            Prefs.putLong("sms_notify_after", lastNotified);
        }

        return notifications;
    }

    /**
     * If two threads share an id, the later one wins.
     */
    private static Map<String, Conversation> threadsById(JSONArray threads) throws JSONException {
        Map<String, Conversation> result = new HashMap<String, Conversation>();

        for (int i = 0; i < threads.length(); i++) {
            Conversation thread = new Conversation(threads.getJSONObject(i));
            result.put(thread.iden, thread);
        }

        return result;
    }

    /**
     * The map is inverted so that file value maps to store key, which lets image URLs be removed
     * directly. Files used only by messages older than the newest 40 in a thread are deleted too.
     * This is called under the class lock.
     */
    private static void deleteStaleMms() {
        // Collects the saved MMS files, drops those still referenced by current messages and deletes the rest.
        Map<String, String> staleMms = new HashMap<String, String>();
        Map<String, ?> all = Prefs.getAll();

        for (String key : all.keySet()) {
            if (key.startsWith("content://mms")) {
                staleMms.put((String) all.get(key), key);
            }
        }

        // query messages again, remove used mms ids from staleMms
        for (ThreadEntry summary : queryThreads()) {
            try (Cursor messages = ContentResolverHelper.queryRows(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, summary.threadId), messageColumns, null, null, "normalized_date DESC,date DESC LIMIT 40")) {
                while (messages.moveToNext()) {
                    String id = CursorUtil.getString(messages, Telephony.Sms._ID);
                    String transportType = CursorUtil.getString(messages, "transport_type");
                    boolean isMms = transportType.equals("mms");
                    if (isMms) {
                        NotificationExtras mmsContent = MmsCache.getInfo(summary.threadId, id);
                        // Only URLs still in use are spared.
                        if (mmsContent.imageUrls != null) {
                            for (String url : mmsContent.imageUrls) {
                                staleMms.remove(url);
                            }
                        }
                    }
                }
            }
        }

        // delete remaining stale MMS
        for (String uri : staleMms.keySet()) {
            Prefs.remove(staleMms.get(uri));
            DeleteFileService.requestFileDelete(uri);
        }
    }

    /**
     * This does nothing below KitKat. syncing is set before the service starts so callers see a
     * sync as pending right away.
     */
    public static void requestSync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            syncing = true;
            Intent intent = new Intent(CyvirixApplication.instance, SmsSyncService.class);
            CyvirixApplication.instance.startService(intent);
        }
    }

    /**
     * Same as requestSync, except "flush_cache" makes processIntent drop all cached thread and
     * message state first.
     */
    public static void requestFullSync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            syncing = true;
            Intent intent = new Intent(CyvirixApplication.instance, SmsSyncService.class);
            intent.putExtra("flush_cache", true);
            CyvirixApplication.instance.startService(intent);
        }
    }
}
