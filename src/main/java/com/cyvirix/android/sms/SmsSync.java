/*
 * Mirrors the device's most recent SMS and MMS conversations to a remote API and sends a push
 * describing new incoming messages. A sync request is queued on one background handler; doSync
 * then takes a wake lock, restores or expires the cached snapshot, checks the sync setting and
 * permissions, and calls syncThreads. syncThreads reads at most 30 of the newest threads and
 * resolves their recipients through ContactCache. For each thread it builds the latest message and
 * runs a per-thread message batch when that message changed, and it uploads the thread list only
 * when it differs from the last snapshot. When anything changed it posts a push and persists the
 * snapshot; latestThreads, latestMessages and guidsByPrefix are static state shared under the
 * SmsSync.class lock.
 */
package com.cyvirix.android.sms;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;

import app.model.push.Conversation;
import app.model.push.Recipient;
import app.model.push.ThreadMessage;

import app.resources.ApiClient;
import app.resources.Features;

import app.sms.tasks.SmsListTask;
import app.sms.tasks.SyncIntentTask;

import app.sync2.SyncTask;

import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.CursorUtil;
import app.util.EndToEndCrypto;
import app.util.HttpClient;
import app.util.Logger;
import app.util.Permissions;
import app.util.Prefs;
import app.util.StringUtils;
import app.util.WakeLocks;
import app.util.WrappedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsSync {
	/**
	 * Projection for the per-thread message query in processThread; transport_type is what
	 * buildMessageJson uses to tell MMS rows from SMS rows, and normalized_date is the primary
	 * sort key.
	 */
	private static final String[] MESSAGE_COLUMNS = {
			Telephony.Sms._ID,
			"transport_type",
			Telephony.Sms.BODY,
			Telephony.Sms.DATE,
			Telephony.Sms.DATE_SENT,
			Telephony.Sms.READ,
			Telephony.Sms.TYPE,
			Telephony.Sms.STATUS,
			Telephony.Sms.ERROR_CODE,
			Telephony.Mms.MESSAGE_TYPE,
			"err_type",
			"normalized_date"
	};

	/**
	 * Ninety days, or 7,776,000,000 ms; the cached snapshot is dropped once this long passes after
	 * the last sync that posted changes.
	 */
	private static final long EXPIRY_MILLIS = TimeUnit.DAYS.toMillis(90);
	private static final int MAX_LATEST_THREADS = 30;
	private static final int MAX_THREAD_MESSAGES = 40;

	/**
	 * Last thread list sent to the server, in the same JSON shape syncThreads builds; null means
	 * it has not been loaded or computed in this process yet.
	 */
	private static JSONArray latestThreads;
	/**
	 * Latest message JSON per thread, keyed by the thread id as a decimal string, compared against
	 * fresh data to decide whether a thread's messages need re-uploading.
	 */
	static JSONObject latestMessages;
	private static Handler syncHandler;

	// GUIDs keyed by the first 20 characters of a message body
	static final HashMap<String, String> guidsByPrefix = new HashMap<>();

	static {
		latestMessages = new JSONObject();
	}

	/**
	 * The handler thread is created lazily, once per process. removeCallbacksAndMessages(null)
	 * drops queued tasks that have not started, so a burst of requests collapses to the newest
	 * intent, while a task already running is not interrupted.
	 */
	public static void startSync(final Intent intent, final SyncReceiver.AsyncFinisher finisher) {
		synchronized (SmsSync.class) {
			if (syncHandler == null) {
				HandlerThread thread = new HandlerThread("SmsSyncTask");
				thread.start();
				syncHandler = new Handler(thread.getLooper());
			}
			syncHandler.removeCallbacksAndMessages(null);
			syncHandler.post(new SyncIntentTask(intent, finisher));
		}
	}

	/**
	 * The wake lock has a one-minute timeout and is released in finally, together with
	 * finisher.finish(), whether the sync succeeds, fails or is skipped because there is no
	 * account or device iden.
	 */
	private static void doSync(Intent intent, SyncReceiver.AsyncFinisher finisher) {
		long startTime = System.currentTimeMillis();
		String wakeLockId = WakeLocks.acquireWakeLock(TimeUnit.MINUTES.toMillis(1));
		try {
			if (AccountUtil.hasAccount() && !TextUtils.isEmpty(AccountUtil.getDeviceIden())) {
				prepareCache(startTime, intent);
			}
		} catch (Exception e) {
			String error = StringUtils.firstNonEmpty(e.getMessage());
			// Errors whose message starts with "table" or "no such", and SecurityExceptions, end
			// the sync quietly; any other failure, including a failed thread-list upload,
			// schedules a retry of the same intent and is reported.
			if (error.startsWith("table") || error.startsWith("no such") || e instanceof SecurityException) {
				// Missing tables and denied permissions are not retried or reported
			} else {
				SyncTask.scheduleRetry(intent);
				CrashReporter.reportException(e);
			}
		} finally {
			long elapsed = System.currentTimeMillis() - startTime;
			Logger.logDebug("Updating SMS took " + elapsed + "ms");
			// Reset to 500 ms after every attempt, success or not.
			SmsObserverReceiver.delayMillis = 500;
			finisher.finish();
			WakeLocks.releaseWakeLock(wakeLockId);
		}
	}

	private static void prepareCache(long startTime, Intent intent) throws JSONException {
		// On the very first sync the expiry is set 90 days ahead; syncThreads pushes it forward
		// again each time it posts changes.
		if (!Prefs.containsKey("sms_expires_at")) {
			Prefs.putLong("sms_expires_at", startTime + EXPIRY_MILLIS);
		}

		synchronized (SmsSync.class) {
			boolean expired = System.currentTimeMillis() > Prefs.getLong("sms_expires_at");

			if (expired) {
				Logger.logError("SMS data expired, clearing");
				Map<String, ?> all = Prefs.getAll();
				for (String key : all.keySet()) {
					// Per-message MMS entries live in Prefs under keys that begin with the MMS
					// content URI, so expiry removes exactly those keys and then empties MmsCache.
					if (key.startsWith(Telephony.Mms.CONTENT_URI.toString())) {
						Prefs.remove(key);
					}
				}
				MmsCache.clear();
			}

			// A flush or an expiry wipes both the in-memory and the persisted snapshot, so the
			// next comparison sees latestThreads as null and buildNotifications treats the sync as
			// a first run.
			if (intent.getBooleanExtra("flush_cache", false) || expired) {
				latestMessages = new JSONObject();
				latestThreads = null;
				Prefs.remove("latest_threads");
				Prefs.remove("latest_messages");
			} else if (latestThreads == null) {
				String threadsJson = Prefs.getString("latest_threads");
				String msgsJson = Prefs.getString("latest_messages");
				try {
					if (!TextUtils.isEmpty(threadsJson)) {
						latestThreads = new JSONArray(threadsJson);
					}
					if (!TextUtils.isEmpty(msgsJson)) {
						latestMessages = new JSONObject(msgsJson);
					}
				} catch (Exception ignored) {
				}
			}
		}

		// The cache work above runs even when syncing is turned off or permissions are missing, so
		// expiry and flush requests still take effect.
		if (!AccountUtil.UserSettings.getBoolean("sms_sync_enabled")) {
			return;
		}
		if (!Permissions.areAllGranted(Features.SMS_PERMISSIONS)) {
			Intent permIntent = new Intent("com.cyvirix.android.VIEW_SMS");
			Permissions.showPermissionNotification(permIntent, R.string.desc_sms_permissions);
			return;
		}

		syncThreads();
	}

	private static void syncThreads() throws JSONException {
		// Contacts for every recipient id of every thread are fetched in one batch first, so the
		// ContactCache.getCached lookups in the loop below need no separate query per recipient.
		ArrayList<ThreadEntry> threads = queryThreads();

		Set<String> neededIds = new HashSet<>();
		for (ThreadEntry thread : threads) {
			neededIds.addAll(Arrays.asList(thread.recipientIds));
		}
		ContactCache.prefetch(neededIds);

		boolean filterShortCodes = CyvirixApplication.instance.getResources()
				.getBoolean(R.bool.filter_sms_short_codes);
		JSONArray threadsArray = new JSONArray();
		boolean viewRecordsChanged = false;

		outer:
		for (ThreadEntry thread : threads) {
			JSONArray recipients = new JSONArray();
			for (String id : thread.recipientIds) {
				Recipient recipient = ContactCache.getCached(id);
				// A recipient id with no cached contact is left out, but the thread is kept.
				if (recipient == null) {
					continue;
				}
				// With filtering on, one recipient whose number is shorter than seven characters
				// drops the whole thread: it is neither processed nor added to threadsArray.
				if (filterShortCodes && recipient.number.length() < 7) {
					continue outer;
				}
				JSONObject recipientJson = new JSONObject();
				recipientJson.put("name", recipient.name);
				recipientJson.put("address", recipient.address);
				recipientJson.put("number", recipient.number);
				recipientJson.put("image_url", recipient.imageUrl);
				recipients.put(recipientJson);
			}

			JSONObject threadJson = new JSONObject();
			threadJson.put("id", Long.toString(thread.threadId));
			threadJson.put("recipients", recipients);

			// processThread returns a batch only when the thread's latest message differs from
			// latestMessages, and that batch is run right away on this sync thread.
			Runnable batch = processThread(thread.threadId, threadJson, recipients);
			if (batch != null) {
				batch.run();
				viewRecordsChanged = true;
			}
			threadsArray.put(threadJson);
		}

		// The thread list is compared position by position against the previous snapshot; any
		// change in order, recipients or latest message triggers a re-upload.
		if (!isSameThreads(latestThreads, threadsArray)) {
			Logger.logDebug("Updating thread list");
			JSONObject payload = new JSONObject();
			payload.put("threads", threadsArray);

			JSONObject request = new JSONObject();
			request.put("key", AccountUtil.getDeviceIden() + "_threads");
			// With end-to-end encryption on, the payload is replaced by an object holding a flag
			// and the encrypted JSON text; the same wrapping is used for the push below and in
			// uploadThread.
			if (EndToEndCrypto.isEncryptionEnabled()) {
				JSONObject encrypted = new JSONObject();
				encrypted.put("encrypted", true);
				encrypted.put("ciphertext", EndToEndCrypto.encrypt(payload.toString()));
				request.put("data", encrypted);
			} else {
				request.put("data", payload);
			}

			if (!HttpClient.newAuthorizedRequest(ApiClient.getApiUrl()).post(request).isSuccessful()) {
				// Throwing here skips the notification and the snapshot update, so the previous
				// latestThreads stays in place and doSync schedules a retry.
				throw new WrappedException("Updating SMS threads failed");
			}
			viewRecordsChanged = true;
		}

		if (viewRecordsChanged) {
			JSONObject notification = new JSONObject();
			notification.put("type", "sms_changed");
			notification.put("source_device_iden", AccountUtil.getDeviceIden());
			// latestThreads still holds the previous snapshot here; it is replaced only a few
			// steps later, so the notifications are built from the old-versus-new difference.
			notification.put("notifications", buildNotifications(latestThreads, threadsArray));

			JSONObject push = new JSONObject();
			push.put("type", "push");
			if (EndToEndCrypto.isEncryptionEnabled()) {
				JSONObject encrypted = new JSONObject();
				encrypted.put("encrypted", true);
				encrypted.put("ciphertext", EndToEndCrypto.encrypt(notification.toString()));
				push.put("push", encrypted);
			} else {
				push.put("push", notification);
			}

			// The in-memory snapshot and its persisted copy are updated together under the lock,
			// so a later process restart reloads the same state.
			synchronized (SmsSync.class) {
				latestThreads = threadsArray;
				Prefs.putString("latest_threads", threadsArray.toString());
				Prefs.putString("latest_messages", latestMessages.toString());
			}
			Prefs.putLong("sms_expires_at", System.currentTimeMillis() + EXPIRY_MILLIS);

			HttpClient.newAuthorizedRequest(ApiClient.getPushUrl()).post(push);
		}
	}

	/**
	 * Returns notifications for threads whose latest incoming message is newer than the
	 * sms_notify_after watermark and differs from the old snapshot's latest, and advances that
	 * watermark to the newest timestamp notified.
	 */
	private static JSONArray buildNotifications(JSONArray oldThreads, JSONArray newThreads) throws JSONException {
		JSONArray notifications = new JSONArray();
		long notifyAfter = Prefs.getLong("sms_notify_after");

		// With no previous snapshot nothing is notified; the watermark only moves up to the newest
		// latest timestamp, so messages already on the device do not produce a burst of
		// notifications.
		if (oldThreads == null) {
			if (newThreads != null) {
				for (int i = 0; i < newThreads.length(); i++) {
					JSONObject latest = newThreads.getJSONObject(i).optJSONObject("latest");
					if (latest != null) {
						notifyAfter = Math.max(notifyAfter, latest.getLong("timestamp"));
					}
				}
			}
			Prefs.putLong("sms_notify_after", notifyAfter);
			return notifications;
		}

		Map<String, Conversation> newConversations = indexByThreadId(newThreads);
		Map<String, Conversation> oldConversations = indexByThreadId(oldThreads);

		Set<String> allThreadIds = new HashSet<>();
		allThreadIds.addAll(newConversations.keySet());
		allThreadIds.addAll(oldConversations.keySet());

		List<Conversation> changed = new ArrayList<>();
		for (String threadId : allThreadIds) {
			Conversation oldConv = oldConversations.get(threadId);
			Conversation newConv = newConversations.get(threadId);
			// A thread present only in the old snapshot has disappeared from the list and produces
			// nothing.
			if (newConv == null) {
				continue;
			}
			ThreadMessage newMsg = newConv.latest;
			if (newMsg == null || newMsg.direction == ThreadMessage.MessageDirection.OUTGOING
					|| newMsg.timestamp < notifyAfter) {
				continue;
			}
			// Treated as already seen when the old snapshot's latest has the same id or a
			// timestamp at least as new; for example, old timestamp 100 and new timestamp 90
			// yields no notification.
			boolean alreadyNotified = oldConv != null && oldConv.latest != null
					&& (oldConv.latest.id.equals(newMsg.id)
					|| oldConv.latest.timestamp >= newMsg.timestamp);
			if (!alreadyNotified) {
				changed.add(newConv);
			}
		}

		for (Conversation conv : changed) {
			JSONObject notification = new JSONObject();
			notification.put("thread_id", conv.iden);
			notification.put("title", conv.getRecipientNames());
			notification.put("body", conv.latest.body);
			notification.put("timestamp", conv.latest.timestamp);
			if (conv.recipients.size() == 1 && !TextUtils.isEmpty(conv.recipients.get(0).imageUrl)) {
				notification.put("image_url", conv.recipients.get(0).imageUrl);
			}
			notifications.put(notification);
			notifyAfter = Math.max(notifyAfter, conv.latest.timestamp);
		}

		Prefs.putLong("sms_notify_after", notifyAfter);
		return notifications;
	}

	/**
	 * Conversations are keyed by iden; if two entries share one, the later entry wins.
	 */
	private static Map<String, Conversation> indexByThreadId(JSONArray conversations) throws JSONException {
		Map<String, Conversation> map = new HashMap<>();
		for (int i = 0; i < conversations.length(); i++) {
			Conversation conv = new Conversation(conversations.getJSONObject(i));
			map.put(conv.iden, conv);
		}
		return map;
	}

	private static Runnable processThread(long threadId, JSONObject threadJson,
										  JSONArray recipients) throws JSONException {
		Uri threadUri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
		// The sort order and the LIMIT are passed through the sortOrder argument, so the provider
		// gets at most 40 rows, newest first by normalized_date and then by date.
		Cursor cursor = ContentResolverHelper.queryRows(threadUri, MESSAGE_COLUMNS, null, null,
				"normalized_date" + " DESC," + Telephony.Sms.DATE + " DESC" + " LIMIT " + MAX_THREAD_MESSAGES);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				JSONObject latest = buildMessageJson(threadId, cursor, recipients);
				threadJson.put("latest", latest);

				boolean same;
				synchronized (SmsSync.class) {
					// The cached entry is replaced before the batch runs, so the same message is
					// not re-sent on the next sync; uploadThread removes the entry again if its
					// upload fails.
					same = isSameMessage(latestMessages.optJSONObject(Long.toString(threadId)), latest);
					if (!same) {
						latestMessages.put(Long.toString(threadId), latest);
					}
				}
				if (same) {
					return null;
				}
				// The cursor still points at the first row, which buildThreadBatch includes as its
				// first message before the finally block closes the cursor.
				Runnable result = buildThreadBatch(threadId, cursor, recipients);
				return result;
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	private static Runnable buildThreadBatch(long threadId, Cursor cursor,
											 JSONArray recipients) throws JSONException {
		JSONArray messages = new JSONArray();
		int count = 0;
		// do/while because the caller has already moved to the first row; the count check also
		// caps the batch at 40 should the provider ignore the LIMIT.
		do {
			JSONObject message = buildMessageJson(threadId, cursor, recipients);
			messages.put(message);
			count++;
		} while (cursor.moveToNext() && count < MAX_THREAD_MESSAGES);
		return new SmsListTask(threadId, messages);
	}

	private static JSONObject buildMessageJson(long threadId, Cursor cursor,
											   JSONArray recipients) throws JSONException {
		String id = CursorUtil.getString(cursor, Telephony.Sms._ID);
		// For MMS rows the direction comes from the MMS message type column, and the body, sender
		// address and images come from MmsCache instead of the cursor.
		boolean isMms = CursorUtil.getString(cursor, "transport_type").equals("mms");
		int type;
		if (isMms) {
			type = CursorUtil.getInt(cursor, Telephony.Mms.MESSAGE_TYPE);
		} else {
			type = CursorUtil.getInt(cursor, Telephony.Sms.TYPE);
		}
		boolean isOutgoing = (isMms && type == 128)
				|| (!isMms && type >= Telephony.Sms.MESSAGE_TYPE_SENT);

		long timestamp = getTimestamp(cursor);

		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("type", isMms ? "mms" : "sms");
		json.put("timestamp", timestamp);
		json.put("direction", isOutgoing ? "outgoing" : "incoming");

		if (isMms) {
			NotificationExtras mmsInfo = MmsCache.getInfo(threadId, id);
			for (int i = 0; i < recipients.length(); i++) {
				JSONObject recipient = recipients.getJSONObject(i);
				// recipient_index is the position of the first recipient whose address
				// PhoneNumberUtils.compare matches the MMS address; with no match the field is
				// left out.
				if (PhoneNumberUtils.compare(mmsInfo.address, recipient.getString("address"))) {
					json.put("recipient_index", i);
					break;
				}
			}
			json.put("body", mmsInfo.body);
			if (mmsInfo.imageUrls.size() > 0) {
				JSONArray imageUrls = new JSONArray();
				for (String url : mmsInfo.imageUrls) {
					imageUrls.put(url);
				}
				json.put("image_urls", imageUrls);
			}
		} else {
			json.put("body", CursorUtil.getString(cursor, Telephony.Sms.BODY));
			if (isOutgoing) {
				if (type == Telephony.Sms.MESSAGE_TYPE_SENT) {
					json.put("status", "sent");
				} else if (type == Telephony.Sms.MESSAGE_TYPE_FAILED) {
					json.put("status", "failed");
				} else {
					json.put("status", "queued");
				}
			}
		}

		// Attach the GUID recorded for a message starting with the same body prefix
		synchronized (SmsSync.class) {
			String body = json.optString("body");
			// Only the first 20 characters are used as the key; a five-character body such as
			// "Hello" is used whole, and an empty body gives an empty key.
			String bodyPrefix = body.substring(0, Math.min(20, body.length()));
			String guid = guidsByPrefix.get(bodyPrefix);
			if (!TextUtils.isEmpty(guid)) {
				json.put("guid", guid);
			}
		}

		return json;
	}

	/**
	 * Prefers normalized_date when the cursor has that column, falling back to the date column,
	 * and converts milliseconds to whole seconds by integer division, so 5,250 ms becomes 5.
	 */
	private static long getTimestamp(Cursor cursor) {
		long timestamp;
		if (CursorUtil.hasColumn(cursor, "normalized_date")) {
			timestamp = CursorUtil.getLong(cursor, "normalized_date");
		} else {
			timestamp = CursorUtil.getLong(cursor, Telephony.Sms.DATE);
		}
		return timestamp / 1000L;
	}

	/**
	 * Two messages match when both are null or when every listed field agrees as a string. Because
	 * optString turns a missing field into an empty string, missing and empty are equal, and image
	 * URLs must match in the same order.
	 */
	private static boolean isSameMessage(JSONObject msg1, JSONObject msg2) throws JSONException {
		if (msg1 == null && msg2 == null) {
			return true;
		} else if (msg1 == null || msg2 == null) {
			return false;
		}

		String[] fields = {"id", "type", "direction", "recipient_index", "body", "status", "icon", "guid"};
		for (String field : fields) {
			if (!msg1.optString(field).equals(msg2.optString(field))) {
				return false;
			}
		}

		JSONArray images1 = msg1.optJSONArray("image_urls");
		JSONArray images2 = msg2.optJSONArray("image_urls");
		if (images1 == null && images2 == null) {
			return true;
		} else if (images1 == null || images2 == null) {
			return false;
		}

		if (images1.length() != images2.length()) {
			return false;
		}
		for (int i = 0; i < images1.length(); i++) {
			if (!images1.getString(i).equals(images2.getString(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Order-sensitive: thread i is compared only with thread i. It runs under the class lock
	 * because latestThreads may be read while another thread replaces it.
	 */
	private static boolean isSameThreads(JSONArray threads1, JSONArray threads2) throws JSONException {
		synchronized (SmsSync.class) {
			if (threads1 == null && threads2 == null) {
				return true;
			} else if (threads1 == null || threads2 == null) {
				return false;
			}
			if (threads1.length() != threads2.length()) {
				return false;
			}
			for (int i = 0; i < threads1.length(); i++) {
				JSONObject thread1 = threads1.getJSONObject(i);
				JSONObject thread2 = threads2.getJSONObject(i);
				if (!thread1.getString("id").equals(thread2.getString("id"))) {
					return false;
				}
				if (!isSameRecipients(thread1.getJSONArray("recipients"), thread2.getJSONArray("recipients"))) {
					return false;
				}
				if (!isSameMessage(thread1.optJSONObject("latest"), thread2.optJSONObject("latest"))) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Recipients are compared position by position on name, address, number and image_url, each
	 * read through optString.
	 */
	private static boolean isSameRecipients(JSONArray recip1, JSONArray recip2) throws JSONException {
		if (recip1 == null && recip2 == null) {
			return true;
		} else if (recip1 == null || recip2 == null) {
			return false;
		}

		if (recip1.length() != recip2.length()) {
			return false;
		}

		String[] fields = {"name", "address", "number", "image_url"};
		for (int i = 0; i < recip1.length(); i++) {
			JSONObject obj1 = recip1.getJSONObject(i);
			JSONObject obj2 = recip2.getJSONObject(i);
			for (String field : fields) {
				if (!obj1.optString(field).equals(obj2.optString(field))) {
					return false;
				}
			}
		}
		return true;
	}

	private static ArrayList<ThreadEntry> queryThreads() {
		ArrayList<ThreadEntry> threads = new ArrayList<>();
		Uri uri = Telephony.Threads.CONTENT_URI.buildUpon()
				.appendQueryParameter("simple", "true").build();
		// The thread query asks for all columns first; if that cursor cannot be opened, it retries
		// with just id, recipient ids and message count, so the archived check below is skipped in
		// that case.
		Cursor cursor = ContentResolverHelper.queryRows(uri, null, null, null,
				Telephony.Threads.DATE + " DESC LIMIT " + MAX_LATEST_THREADS);
		try {
			if (cursor == null) {
				Logger.logDebug("Using fallback thread list query");
				cursor = ContentResolverHelper.queryRows(uri,
						new String[]{Telephony.Threads._ID, Telephony.Threads.RECIPIENT_IDS,
								Telephony.Threads.MESSAGE_COUNT}, null, null,
						Telephony.Threads.DATE + " DESC LIMIT " + MAX_LATEST_THREADS);
			}
			if (cursor == null) {
				throw new WrappedException("Bailing out of SMS sync, can't open cursor");
			}

			// The loop runs min(rows, 30) times and each skipped row still uses one slot, so fewer
			// than 30 threads may be returned.
			int count = Math.min(cursor.getCount(), MAX_LATEST_THREADS);
			Logger.logDebug("Updating threads (" + count + " total)");
			// When the default SMS app is this particular package, archived threads are kept; with
			// any other default app they are skipped.
			boolean isGoogleMessages = AndroidUtils.isDefaultSmsApp("com.google.android.apps.messaging");
			for (int i = 0; i < count; i++) {
				cursor.moveToNext();

				boolean isArchived = CursorUtil.hasColumn(cursor, "archived")
						&& CursorUtil.getInt(cursor, "archived") != 0;
				if (!isGoogleMessages && isArchived) {
					continue;
				}

				boolean isEmpty = CursorUtil.hasColumn(cursor, "message_count")
						&& CursorUtil.getInt(cursor, "message_count") == 0;
				if (isEmpty) {
					continue;
				}

				long threadId = CursorUtil.getLong(cursor, Telephony.Threads._ID);
				if (threadId < 0) {
					continue;
				}

				String rawIds = CursorUtil.getString(cursor, Telephony.Threads.RECIPIENT_IDS);
				// Recipient ids are a space-separated string, so "3 7" gives two ids; an empty
				// string splits to no ids and the thread is skipped.
				String[] ids = TextUtils.split(rawIds, " ");
				if (ids.length == 0) {
					continue;
				}

				threads.add(new ThreadEntry(threadId, ids));
			}
		} catch (Exception e) {
			// Any failure, including the bail-out thrown above, ends the loop here and is passed
			// on to the caller.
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
		return threads;
	}

	private static void uploadThread(long threadId, JSONArray messages) {
		Logger.logDebug("Updating thread " + threadId);
		try {
			JSONObject payload = new JSONObject();
			payload.put("thread", messages);

			JSONObject request = new JSONObject();
			// Each thread is stored under its own key, built from the device iden and the thread
			// id, separate from the thread-list key used in syncThreads.
			request.put("key", AccountUtil.getDeviceIden() + "_thread_" + threadId);
			if (EndToEndCrypto.isEncryptionEnabled()) {
				JSONObject encrypted = new JSONObject();
				encrypted.put("encrypted", true);
				encrypted.put("ciphertext", EndToEndCrypto.encrypt(payload.toString()));
				request.put("data", encrypted);
			} else {
				request.put("data", payload);
			}
			if (!HttpClient.newAuthorizedRequest(ApiClient.getApiUrl()).post(request).isSuccessful()) {
				synchronized (SmsSync.class) {
					// Forgetting the cached latest message makes the next sync treat this thread
					// as changed and build its batch again.
					latestMessages.remove(Long.toString(threadId));
				}
				throw new WrappedException("Updating thread failed");
			}
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	// Runs the sync on the calling thread
	public static void runSync(Intent intent, SyncReceiver.AsyncFinisher finisher) {
		doSync(intent, finisher);
	}

	// Uploads the messages of a single thread
	public static void updateThread(long threadId, JSONArray messages) {
		uploadThread(threadId, messages);
	}

	/**
	 * A thread id paired with the raw recipient ids from the threads table; contacts are resolved
	 * later in syncThreads.
	 */
	static class ThreadEntry {
		final long threadId;
		final String[] recipientIds;

		ThreadEntry(long threadId, String[] recipientIds) {
			this.threadId = threadId;
			this.recipientIds = recipientIds;
		}
	}

}
