package com.cyvirix.android.sms;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.cyvirix.android.ApiConfig;
import com.cyvirix.android.Permissions;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.data.model.ContactInfo;
import com.cyvirix.android.data.model.MessageThread;
import com.cyvirix.android.data.model.PushDirection;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.ApiClient;
import com.cyvirix.android.util.ApiException;
import com.cyvirix.android.util.CursorUtils;
import com.cyvirix.android.util.Crypto;
import com.cyvirix.android.util.Database;
import com.cyvirix.android.util.KeyValueStore;
import com.cyvirix.android.util.Log2;
import com.cyvirix.android.util.PermissionUtils;
import com.cyvirix.android.util.Prefs;
import com.cyvirix.android.util.RequestCodes;
import com.cyvirix.android.util.Settings;
import com.cyvirix.android.util.UserAccount;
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

import org.a.a.g_2;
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
     * service starts, and the finally block in handleIntent clears it, including on early returns.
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
    protected final void handleIntent(Intent intent) throws IOException, g_2, JSONException {
        long startTime = System.currentTimeMillis();
        try {
            syncing = true;

            if (!UserAccount.isLoggedIn() || TextUtils.isEmpty(Prefs.getString("device_iden"))) {
                return;
            }

            // On the very first run, start the 90-day expiry clock.
            if (!KeyValueStore.contains("sms_expires_at")) {
                KeyValueStore.putLong("sms_expires_at", startTime + cacheExpiryMillis);
            }

            boolean flushCache = intent.getBooleanExtra("flush_cache", false);
            boolean expired;
            // This is the same class lock that guards latestThreads, latestMessages and
            // guidsByBodyPrefix elsewhere in this class.
            synchronized (SmsSyncService.class) {
                expired = System.currentTimeMillis() > KeyValueStore.getLong("sms_expires_at");
                if (expired) {
                    Log2.info("SMS data expired, clearing");
                    for (String key : KeyValueStore.getAll().keySet()) {
                        if (key.startsWith("content://mms")) {
                            String uri = KeyValueStore.getString(key);
                            KeyValueStore.remove(key);
                            DeleteFileService.requestFileDelete(uri);
                            Log2.info("Deleting expired MMS: " + uri);
                        }
                    }
                    SmsCache.clear();
                }
                // Dropping both caches makes the next comparison see no previous thread list. That
                // forces a full upload, and buildNotifications then only moves its watermark and
                // sends no notifications.
                if (flushCache || expired) {
                    latestMessages = new JSONObject();
                    latestThreads = null;
                    KeyValueStore.remove("latest_threads");
                    KeyValueStore.remove("latest_messages");
                } else if (latestThreads == null) {
                    String latestThreadsString = KeyValueStore.getString("latest_threads");
                    String latestMessagesString = KeyValueStore.getString("latest_messages");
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
            if (!Prefs.getBoolean("sms_sync_enabled")) {
                return;
            }

            if (!PermissionUtils.hasPermission(Permissions.SMS)) {
                PermissionUtils.requestPermission(new Intent("com.cyvirix.android.VIEW_SMS"), R.string.desc_sms_permissions);
                return;
            }

            syncThreads();
        } catch (Exception e) {
            String message = RequestCodes.join(new CharSequence[]{e.getMessage()});
            // Errors whose message starts with "table" or "no such", and any SecurityException,
            // are swallowed. Everything else is passed to SyncService.uploadingUris and rethrown.
            if (!message.startsWith("table") && !message.startsWith("no such") && !(e instanceof SecurityException)) {
                SyncService.uploadingUris(intent);
                throw e;
            }
        } finally {
            Log2.debug("Updating SMS took " + (System.currentTimeMillis() - startTime) + "ms");
            syncing = false;
            // Runs after every attempt, whether it succeeded, returned early or failed.
            SmsObserverService.delayMillis = 500; // reset
        }
    }

    /**
     * Builds the current thread list and uploads it only if it differs from the previous one. An
     * "sms_changed" push goes out if either the thread list or any thread's messages changed, and
     * cached state is persisted only after that.
     */
    private static void syncThreads() throws IOException, g_2, JSONException {
        // get current threads
        ArrayList<ThreadSummary> threadSummaries = queryThreads();

        // gather data for each thread and build list to send
        JSONArray threads = new JSONArray();
        boolean shouldUpload = false;
        for (ThreadSummary summary : threadSummaries) {
            JSONArray recipients = new JSONArray();
            for (String recipientId : summary.recipientIds) {
                ContactInfo contact = ContactLookup.lookup(recipientId);
                JSONObject recipient = new JSONObject();
                recipient.put("name", contact.name);
                recipient.put("address", contact.address);
                recipient.put("number", contact.number);
                recipient.put("image_url", contact.imageUrl);
                recipients.put(recipient);
            }

            JSONObject thread = new JSONObject();
            thread.put("id", Long.toString(summary.id));
            thread.put("recipients", recipients);

            // A null result means the thread has no messages or its latest message matches the
            // cache. Note that "latest" is still put on the thread in the unchanged case.
            Runnable threadMessages = prepareMessages(summary.id, thread, recipients);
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
            Log2.debug("Updating thread list");
            JSONObject increment = new JSONObject();
            increment.put("threads", threads);

            JSONObject payload = new JSONObject();
            payload.put("key", Prefs.getString("device_iden") + "_threads");
            if (Crypto.isEnabled()) {
                JSONObject data = new JSONObject();
                data.put("encrypted", true);
                data.put("ciphertext", Crypto.encrypt(increment.toString()));
                payload.put("data", data);
            } else {
                payload.put("data", increment);
            }

            // A failed upload throws, so nothing is persisted and the expiry is not extended.
            // latestThreads has already been replaced in memory, though.
            if (!ApiClient.forUrl(ApiConfig.getSyncUrl()).send(payload).execute()) {
                throw new ApiException("Updating SMS threads failed");
            }
            shouldUpload = true;
        }

        if (shouldUpload) {
            // send SMS changed event
            JSONObject smsChangedMessage = new JSONObject();
            smsChangedMessage.put("type", "sms_changed");
            smsChangedMessage.put("source_device_iden", Prefs.getString("device_iden"));
            JSONArray notifications = buildNotifications(lastThreads, threads);
            smsChangedMessage.put("notifications", notifications);

            JSONObject container = new JSONObject();
            container.put("type", "push");
            if (Crypto.isEnabled()) {
                JSONObject push = new JSONObject();
                push.put("encrypted", true);
                push.put("ciphertext", Crypto.encrypt(smsChangedMessage.toString()));
                container.put("push", push);
            } else {
                container.put("push", smsChangedMessage);
            }

            ApiClient.forUrl(ApiConfig.getPushUrl()).send(container);

            // Both caches are written together under the lock. deleteStaleMms must run after
            // latestMessages is final.
            synchronized (SmsSyncService.class) {
                KeyValueStore.putString("latest_threads", latestThreads.toString());
                KeyValueStore.putString("latest_messages", latestMessages.toString());

                deleteStaleMms();
            }

            KeyValueStore.putLong("sms_expires_at", System.currentTimeMillis() + cacheExpiryMillis);
        }
    }

    private static ArrayList<ThreadSummary> queryThreads() {
        // build list of threads for this sync
        ArrayList<ThreadSummary> threadSummaries = new ArrayList<ThreadSummary>();

        // The provider returns at most 60 threads, newest first, and only the first 30 of those
        // are examined.
        Cursor cursor = Database.query(Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build(), null, null, null, "date DESC LIMIT 60");
        try {
            // A null cursor from the default projection gets one retry with an explicit column
            // list.
            if (cursor == null) {
                // retry with an explicit projection
                Log2.debug("Using fallback thread list query");
                cursor = Database.query(Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build(), new String[]{Telephony.Threads._ID, Telephony.Threads.RECIPIENT_IDS, Telephony.Threads.MESSAGE_COUNT}, null, null, "date DESC LIMIT 60");
            }
            if (cursor == null) {
                throw new ApiException("Bailing out of SMS sync, can't open cursor");
            }
            // Skipped rows still count toward the 30. For example, if 4 of the first 30 rows are
            // archived or empty, only 26 summaries come back.
            int count = Math.min(cursor.getCount(), 30);
            Log2.debug("Updating threads (" + count + " total)");

            // Archived threads are left out only when that package is not installed.
            boolean messagesInstalled = Settings.isInstalled("com.google.android.apps.messaging");
            for (int i = 0; i < count; i++) {
                cursor.moveToNext();

                if (!messagesInstalled && CursorUtils.hasColumn(cursor, Telephony.Threads.ARCHIVED) && CursorUtils.getInt(cursor, Telephony.Threads.ARCHIVED) != 0) {
                    continue;
                }

                // skip empty threads
                if (CursorUtils.hasColumn(cursor, Telephony.Threads.MESSAGE_COUNT) && CursorUtils.getInt(cursor, Telephony.Threads.MESSAGE_COUNT) == 0) {
                    continue;
                }

                long id = CursorUtils.getLong(cursor, Telephony.Threads._ID);
                if (id < 0) {
                    continue;
                }

                String string = CursorUtils.getString(cursor, Telephony.Threads.RECIPIENT_IDS);
                String[] recipientIds = TextUtils.split(string, " ");
                if (recipientIds.length == 0) {
                    continue;
                }

                threadSummaries.add(new ThreadSummary(id, recipientIds));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return threadSummaries;
    }

    private static Runnable prepareMessages(long threadId, JSONObject thread, JSONArray recipients) throws JSONException {
        // At most the 40 newest messages are read, ordered by normalized_date and then by date.
        try (Cursor messages = Database.query(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId), messageColumns, null, null, "normalized_date DESC,date DESC LIMIT 40")) {
            if (!messages.moveToFirst()) {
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

            return new ThreadMessages(threadId, messagesJson);
        }
    }

    private static JSONObject messageToJson(long threadId, Cursor message, JSONArray recipients) throws JSONException {
        String id = CursorUtils.getString(message, Telephony.Sms._ID);
        String transportType = CursorUtils.getString(message, "transport_type");
        boolean isMms = transportType.equals("mms");
        int messageType = isMms ? CursorUtils.getInt(message, Telephony.Mms.MESSAGE_TYPE) : CursorUtils.getInt(message, Telephony.Sms.TYPE);
        // 128 is the MMS "send request" message type
        boolean sent = (!isMms && messageType >= Telephony.Sms.MESSAGE_TYPE_SENT) || (isMms && messageType == 128);

        String status = null;
        long date;
        // normalized_date is preferred when the column exists, otherwise the plain date is used.
        if (CursorUtils.hasColumn(message, "normalized_date")) {
            date = CursorUtils.getLong(message, "normalized_date");
        } else {
            date = CursorUtils.getLong(message, Telephony.TextBasedSmsColumns.DATE);
        }

        JSONObject result = new JSONObject();
        result.put("id", id);
        result.put("type", isMms ? "mms" : "sms");
        // Converts milliseconds to whole seconds, e.g. 90500 becomes 90.
        result.put("timestamp", date / 1000);
        result.put("direction", sent ? "outgoing" : "incoming");

        if (isMms) {
            MmsContent mmsContent = SmsCache.getMmsContent(threadId, id);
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
            result.put("body", CursorUtils.getString(message, Telephony.TextBasedSmsColumns.BODY));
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

        long lastNotified = KeyValueStore.getLong("sms_notify_after");
        if (x == null) {
            for (int i = 0; i < y.length(); i++) {
                JSONObject yLatest = y.getJSONObject(i).optJSONObject("latest");
                if (yLatest != null) {
                    lastNotified = Math.max(lastNotified, yLatest.getLong("timestamp"));
                }
            }
            // set last notified to the max timestamp in y.
            KeyValueStore.putLong("sms_notify_after", lastNotified);
        } else {
            Map<String, MessageThread> xThreads = threadsById(x);
            Map<String, MessageThread> yThreads = threadsById(y);

            Set<String> allIds = new HashSet<String>();
            allIds.addAll(xThreads.keySet());
            allIds.addAll(yThreads.keySet());

            List<MessageThread> notifiedThreads = new ArrayList<MessageThread>();

            for (String id : allIds) {
                MessageThread xThread = xThreads.get(id);
                MessageThread yThread = yThreads.get(id);

                if (yThread == null || yThread.latest == null) {
                    continue;
                }

                if (yThread.latest.direction == PushDirection.OUTGOING) {
                    continue;
                }

                if (yThread.latest.timestamp < lastNotified) {
                    continue;
                }

                if (xThread != null && xThread.latest != null && (xThread.latest.threadId.equals(yThread.threadId) || xThread.latest.timestamp >= yThread.latest.timestamp)) {
                    continue;
                }

                notifiedThreads.add(yThread);
            }

            for (MessageThread thread : notifiedThreads) {
                JSONObject notification = new JSONObject();
                notification.put("thread_id", thread.threadId);
                notification.put("title", thread.getTitle());
                notification.put("body", thread.latest.body);
                notification.put("timestamp", thread.latest.timestamp);
                if (thread.contacts.size() == 1 && !TextUtils.isEmpty(thread.contacts.get(0).imageUrl)) {
                    notification.put("image_url", thread.contacts.get(0).imageUrl);
                }
                notifications.put(notification);
                lastNotified = Math.max(lastNotified, thread.latest.timestamp);
            }
            KeyValueStore.putLong("sms_notify_after", lastNotified);
        }

        return notifications;
    }

    /**
     * If two threads share an id, the later one wins.
     */
    private static Map<String, MessageThread> threadsById(JSONArray threads) throws JSONException {
        Map<String, MessageThread> result = new HashMap<String, MessageThread>();

        for (int i = 0; i < threads.length(); i++) {
            MessageThread thread = new MessageThread(threads.getJSONObject(i));
            result.put(thread.threadId, thread);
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
        Map<String, ?> all = KeyValueStore.getAll();

        for (String key : all.keySet()) {
            if (key.startsWith("content://mms")) {
                staleMms.put((String) all.get(key), key);
            }
        }

        // query messages again, remove used mms ids from staleMms
        for (ThreadSummary summary : queryThreads()) {
            try (Cursor messages = Database.query(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, summary.id), messageColumns, null, null, "normalized_date DESC,date DESC LIMIT 40")) {
                while (messages.moveToNext()) {
                    String id = CursorUtils.getString(messages, Telephony.Sms._ID);
                    String transportType = CursorUtils.getString(messages, "transport_type");
                    boolean isMms = transportType.equals("mms");
                    if (isMms) {
                        MmsContent mmsContent = SmsCache.getMmsContent(summary.id, id);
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
            KeyValueStore.remove(staleMms.get(uri));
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
            Intent intent = new Intent(CyvirixApplication.context, SmsSyncService.class);
            CyvirixApplication.context.startService(intent);
        }
    }

    /**
     * Same as requestSync, except "flush_cache" makes handleIntent drop all cached thread and
     * message state first.
     */
    public static void requestFullSync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            syncing = true;
            Intent intent = new Intent(CyvirixApplication.context, SmsSyncService.class);
            intent.putExtra("flush_cache", true);
            CyvirixApplication.context.startService(intent);
        }
    }
}
