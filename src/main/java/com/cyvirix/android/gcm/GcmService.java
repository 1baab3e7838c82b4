/*
 * Receives push data messages and acts on them off the main thread. onMessageReceived passes the
 * data map to handleMessage, which holds a wake lock, decodes either a deflated base64 "payload"
 * or a plain "json" field, and branches on its type. A "tickle" only schedules a sync. A "push"
 * goes through handlePush, which checks login, decrypts when flagged, filters against PUSH_TYPES
 * and isIgnoredEphemeral, then calls dispatchType. The public handlePush overload lets the
 * realtime stream reuse the same isIgnoredEphemeral and dispatchType path, and a new token is
 * stored before a sync is scheduled.
 */
package com.cyvirix.android.gcm;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import app.analytics.Analytics;
import app.sms.tasks.SmsNotifier;
import app.sync2.ListFilesTask;
import app.sync2.LogRequest;
import app.sync2.RemoteThumbnailRequest;
import app.sync2.SendFileRequestTask;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.BackgroundTask;
import app.util.CrashReporter;
import app.util.EndToEndCrypto;
import app.util.Logger;
import app.util.WakeLocks;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.ClipboardSync;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.notifications.mirroring.MirroringDisabledApps;
import com.cyvirix.android.sms.SendSmsReceiver;
import com.cyvirix.android.sms.SmsSendFailedReceiver;

import app.messaging.PushToken;

import push.EphemeralSender;

import crypto.CryptoException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmService extends FirebaseMessagingService {
	/**
	 * Allow-list shared by both handlePush overloads; a type not listed here is dropped without a
	 * log. dispatchType has branches for only some of these types, so "mirror", "refresh_sms",
	 * "pong", "remote_directory", "remote_file_request_confirmed" and "remote_thumbnail" arriving
	 * over GCM are only logged there.
	 */
	public static final Set<String> PUSH_TYPES = new HashSet<String>() {{
		add("mirror");
		add("dismissal");
		add("mute");
		add("unmute");
		add("messaging_extension_reply");
		add("clip");
		add("log_request");
		add("ping");
		add("pong");
		add("sms_changed");
		add("refresh_sms");
		add("sms_send_failed");
		add("remote_directory_request");
		add("remote_directory");
		add("remote_file_request");
		add("remote_file_request_confirmed");
		add("remote_thumbnail_request");
		add("remote_thumbnail");
		add("text_message");
	}};

	@Override
	public void onNewToken(String token) {
		PushToken.update(token);
		SyncReceiver.scheduleSync();
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		handleMessage(message.getData());
	}

	private static void handleMessage(final Map<String, String> data) {
		// Taken before the work is handed to the thread pool so the device stays awake until the
		// task runs. The finally in performWork releases it on every path, including the early
		// returns and caught exceptions.
		final String wakeLockId = WakeLocks.acquireWakeLock(TimeUnit.MINUTES.toMillis(1));

		new BackgroundTask() {
			@Override
			protected void performWork() {
				try {
					JSONObject json;
					// "payload" wins over "json" when both are present, and it needs "bytes"
					// holding the inflated length. An empty or missing "bytes" drops the message
					// silently, and a non-numeric one throws NumberFormatException, which is
					// reported below.
					if (data.containsKey("payload")) {
						if (TextUtils.isEmpty(data.get("bytes"))) return;

						String s = inflate(data.get("payload"), Integer.parseInt(data.get("bytes")));
						json = new JSONObject(s);
					} else if (data.containsKey("json")) {
						json = new JSONObject(data.get("json"));
					} else {
						return;
					}

					// A missing or JSON-null type is logged; any type other than "tickle" or
					// "push" is ignored without a log.
					if (!json.isNull("type")) {
						String type = json.getString("type");
						if (type.equals("tickle")) {
							handleTickle(json);
						} else if (type.equals("push")) {
							handlePush(json.getJSONObject("push"));
						}
					} else {
						Logger.logError("Ignoring GCM message without a type");
					}
				} catch (Exception e) {
					CrashReporter.reportException(e);
				} finally {
					WakeLocks.releaseWakeLock(wakeLockId);
				}
			}
		}.executeOnThreadPool();
	}

	private static void handleTickle(JSONObject json) throws JSONException {
		// getString throws when "subtype" is absent, so such a tickle never schedules the sync;
		// the exception reaches the reporter in handleMessage.
		Logger.logInfo("Received " + json.getString("subtype") + " tickle");
		SyncReceiver.scheduleSync();
	}

	private static void handlePush(JSONObject json) throws JSONException {
		// Logged-out devices drop pushes before any decryption is tried.
		if (!AccountUtil.isLoggedIn()) return;

		// When "encrypted" is true the decrypted text replaces the whole object, so fields of the
		// outer envelope are lost. A missing key or a CryptoException notifies the user and drops
		// the push.
		if (json.optBoolean("encrypted")) {
			if (EndToEndCrypto.hasKey()) {
				try {
					String plaintext = EndToEndCrypto.decrypt(json.getString("ciphertext"));
					json = new JSONObject(plaintext);
				} catch (CryptoException e) {
					EndToEndCrypto.notifyDecryptionFailed();
					return;
				}
			} else {
				EndToEndCrypto.notifyKeyMissing();
				return;
			}
		}

		// Checked after decryption because the type comes from the inner object.
		if (json.isNull("type")) {
			Logger.logError("Ignoring push without a type");
			return;
		}

		String type = json.getString("type");
		if (PUSH_TYPES.contains(type)) {
			if (!isIgnoredEphemeral(type, json)) {
				dispatchType(type, json);
			}
		}
	}

	/**
	 * A push from the realtime stream (StreamingListener). Returns false for the types this
	 * service does not act on, which the stream posts as events itself.
	 */
	public static boolean handlePush(String type, JSONObject json) throws JSONException {
		// Unlike the GCM overload, this one neither checks login nor decrypts, so json must
		// already be plain. It returns true even when isIgnoredEphemeral drops the push, because
		// true means this service took it.
		if (!PUSH_TYPES.contains(type) || type.equals("pong") || type.equals("remote_directory")
				|| type.equals("remote_file_request_confirmed") || type.equals("remote_thumbnail")) {
			return false;
		}
		if (!isIgnoredEphemeral(type, json)) {
			dispatchType(type, json);
		}
		return true;
	}

	/**
	 * Example with primary "A": source null and target "B" is dropped; source "C" and target "B"
	 * is kept because it has a source; target "A" is kept as ours.
	 */
	public static boolean isIgnoredEphemeral(String type, JSONObject json) throws JSONException {
		String primaryUserIden = AccountUtil.getUserIden();
		String sourceUserIden = json.isNull("source_user_iden") ? null : json.getString("source_user_iden");
		String targetUserIden = json.isNull("target_user_iden") ? null : json.getString("target_user_iden");

		boolean isOurs = primaryUserIden.equals(sourceUserIden) || primaryUserIden.equals(targetUserIden);

		// Only drops ephemerals for another user that carry a target but no source
		if (!isOurs && !TextUtils.isEmpty(targetUserIden) && TextUtils.isEmpty(sourceUserIden)) {
			Logger.logError("Ignoring ephemeral of type " + type + " from [" + sourceUserIden + ", " + targetUserIden + "], primary user_iden is " + primaryUserIden);
			return true;
		}

		return false;
	}

	/**
	 * length is the inflated size taken from "bytes", and output is capped at it. A length of 0
	 * makes a zero-size chunk, skips the loop and returns an empty string. With 20000 the reads
	 * request 8192, 8192, then 3616 bytes.
	 */
	private static String inflate(String base64, int length) throws DataFormatException {
		if (length < 0) {
			throw new DataFormatException("Invalid inflated length: " + length);
		}
		byte[] bytes = Base64.decode(base64, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(bytes);
			byte[] chunk = new byte[Math.min(length, 8192)];
			while (out.size() < length && !inflater.finished()) {
				int n = inflater.inflate(chunk, 0, Math.min(chunk.length, length - out.size()));
				// Zero output while the inflater wants more input or a dictionary means the stream
				// is truncated or unusable. Breaking here stops an endless loop and returns
				// whatever was inflated so far.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(chunk, 0, n);
			}
		} finally {
			// end() frees the inflater's native buffers even when inflate throws.
			inflater.end();
		}
		// Decoded with the platform default charset.
		return new String(out.toByteArray());
	}

	private static void dispatchType(String type, JSONObject json) throws JSONException {
		Logger.logInfo("Received " + type + " via GCM");

		if (type.equals("dismissal")) {
			// cancel notification
			String packageName = json.optString("package_name");

			// An "sms" dismissal also cancels local notification 11. Every dismissal is then
			// broadcast inside this package with the full JSON.
			if ("sms".equals(packageName)) {
				AndroidUtils.getNotificationManager().cancel(11);
			}

			Intent intent = new Intent("dismiss_notification");
			intent.setPackage(CyvirixApplication.instance.getPackageName());
			intent.putExtra(Intent.EXTRA_TEXT, json.toString());
			CyvirixApplication.instance.sendBroadcast(intent);
		} else if (type.equals("messaging_extension_reply")) {
			String targetDevice = json.getString("target_device_iden");

			// getString throws when target_device_iden is missing, so nothing is sent. Only the
			// target device sends; other devices just cancel notification 11.
			if (targetDevice.equals(AccountUtil.getDeviceIden())) {
				String conversationIden = json.getString("conversation_iden");

				// A conversation iden starting with "{" is forwarded whole as a "send_reply"
				// broadcast. Any other iden is used as the single recipient of an SMS.
				if (conversationIden.startsWith("{")) {
					Intent intent = new Intent("send_reply");
					intent.setPackage(CyvirixApplication.instance.getPackageName());
					intent.putExtra(Intent.EXTRA_TEXT, json.toString());
					CyvirixApplication.instance.sendBroadcast(intent);
				} else {
					String message = json.getString("message");
					String guid = json.optString("guid");

					ArrayList<String> recipients = new ArrayList<>();
					recipients.add(conversationIden);

					SendSmsReceiver.sendSms(recipients, message, guid);
				}
			} else {
				// cancel notification
				AndroidUtils.getNotificationManager().cancel(11);
			}
		} else if (type.equals("text_message")) {
			String targetDevice = json.getString("target_device_iden");
			// Only the target device sends, to every address in the "addresses" array.
			if (!AccountUtil.getDeviceIden().equals(targetDevice)) {
				return;
			}

			JSONArray recipientObj = json.getJSONArray("addresses");
			String message = json.getString("message");
			String guid = json.optString("guid");

			ArrayList<String> recipients = new ArrayList<>(recipientObj.length());
			for (int i = 0; i < recipientObj.length(); i++) {
				recipients.add(recipientObj.getString(i));
			}

			SendSmsReceiver.sendSms(recipients, message, guid);
		} else if (type.equals("clip")) {
			// set clipboard
			String sourceDeviceIden = json.optString("source_device_iden");

			// A clip without a source device, or one sent by this device, is not applied, so a
			// device never re-applies its own clip.
			if (TextUtils.isEmpty(sourceDeviceIden)) {
				return;
			}

			if (sourceDeviceIden.equals(AccountUtil.getDeviceIden())) {
				return;
			}

			String body = json.getString("body");
			Intent intent = new Intent(CyvirixApplication.instance, ClipboardSync.class);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			CyvirixApplication.instance.sendBroadcast(intent);
		} else if (type.equals("ping")) {
			// The reply uses the same {type: "push", push: {...}} envelope that handleMessage
			// reads, carrying this device's iden.
			JSONObject push = new JSONObject();
			push.put("type", "pong");
			push.put("device_iden", AccountUtil.getDeviceIden());
			JSONObject body = new JSONObject();
			body.put("type", "push");
			body.put("push", push);

			EphemeralSender.postEphemeral(body, false);
		} else if (type.equals("mute")) {
			// getString throws when package_name is missing, so the mute list and analytics stay
			// unchanged.
			String packageName = json.getString("package_name");
			MirroringDisabledApps.disable(packageName);
			Logger.logInfo("Muted " + packageName);

			Analytics.newEvent("app_muted_remotely")
					.put("package_name", packageName)
					.send();
		} else if (type.equals("unmute")) {
			String packageName = json.getString("package_name");
			MirroringDisabledApps.enable(packageName);
			Logger.logInfo("Unmuted " + packageName);

			Analytics.newEvent("app_unmuted_remotely")
					.put("package_name", packageName)
					.send();
		} else if (type.equals("log_request")) {
			Logger.logInfo("Log data requested");

			new LogRequest().executeOnThreadPool();
		} else if (type.equals("sms_changed")) {
			// Echoes from this device are skipped. Unlike "clip", a missing source_device_iden
			// throws here instead of being ignored.
			if (json.getString("source_device_iden").equals(AccountUtil.getDeviceIden())) return;

			SmsNotifier.onSmsChanged(json.toString());
		} else if (type.equals("sms_send_failed")) {
			// The guid reaches SmsSendFailedReceiver through an explicit-component broadcast.
			Intent intent = new Intent(CyvirixApplication.instance, SmsSendFailedReceiver.class);
			intent.setPackage(CyvirixApplication.instance.getPackageName());
			intent.putExtra(Intent.EXTRA_TEXT, json.getString("guid"));

			CyvirixApplication.instance.sendBroadcast(intent);
		} else if (type.equals("remote_directory_request")) {
			// This branch and the two remote_* branches below act only on the target device named
			// in the push.
			if (!json.getString("target_device_iden").equals(AccountUtil.getDeviceIden())) return;

			new ListFilesTask(json.getString("path")).executeOnThreadPool();
		} else if (type.equals("remote_file_request")) {
			if (!json.getString("target_device_iden").equals(AccountUtil.getDeviceIden())) return;

			// source_device_iden and guid may be absent and pass as empty strings; path is
			// required.
			new SendFileRequestTask(json.optString("source_device_iden"), json.optString("guid"), json.getString("path")).executeOnThreadPool();
		} else if (type.equals("remote_thumbnail_request")) {
			if (!json.getString("target_device_iden").equals(AccountUtil.getDeviceIden())) return;

			new RemoteThumbnailRequest(json.getString("path")).executeOnThreadPool();
		}
	}
}
