/*
 * Loads the messages of one conversation on one device. It serves them from a static in-memory map
 * when the key is present, and otherwise fetches them with an authorized POST to the storage
 * endpoint, decrypting the payload when it is flagged as encrypted. Either way, collectThreads
 * then merges in RemoteTextingService's shared pending and failed messages under a lock on that
 * class. Any exception is reported and the loader returns whatever it had collected up to that
 * point.
 */
package com.cyvirix.android.ui;

import android.content.Context;

import com.cyvirix.android.sms.RemoteTextingService;

import app.base.BaseLoader;

import app.model.push.Conversation;
import app.model.push.Device;
import app.model.push.ThreadMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.CrashReporter;
import app.util.EndToEndCrypto;
import app.util.HttpClient;
import app.util.WrappedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ApiClient;
import crypto.CryptoException;

public class ThreadLoader extends BaseLoader<List<ThreadMessage>> {
	/**
	 * Shared by all loaders and keyed as "<deviceIden>_thread_<threadIden>", for example
	 * "d1_thread_t9". In this file every read and write holds the ThreadLoader class lock.
	 */
	public static Map<String, List<ThreadMessage>> threadCache = new HashMap<>();
	private final Device device;
	private final Conversation threadKey;

	ThreadLoader(Context context, Device device, Conversation threadKey) {
		super(context);
		this.device = device;
		this.threadKey = threadKey;
	}

	/**
	 * Edits threadMessages in place. Messages already in the list are first removed from both
	 * service lists by equality, so no message appears twice after the merge. A missing
	 * "device_iden" or "thread_id" key makes getString throw JSONException to the caller.
	 */
	private static void collectThreads(Device device, Conversation thread, List<ThreadMessage> threadMessages) throws JSONException {
		synchronized (RemoteTextingService.class) {
			for (ThreadMessage message : threadMessages) {
				RemoteTextingService.failedMessages.remove(message);
				RemoteTextingService.pendingMessages.remove(message);
			}

			// Pending messages older than 30 seconds are marked as failed
			long now = System.currentTimeMillis() / 1000;
			// Timestamps are compared in seconds. Timestamp 1000 with now at 1031 gives 31 > 30
			// and is marked failed, while now at 1030 is not. Candidates are gathered here before
			// markSendFailed is called, apart from the loop over pendingMessages.
			List<ThreadMessage> failedMessages = new ArrayList<>();
			for (ThreadMessage message : RemoteTextingService.pendingMessages) {
				if (now - message.timestamp > 30) {
					failedMessages.add(message);
				}
			}

			for (ThreadMessage message : failedMessages) {
				RemoteTextingService.markSendFailed(message);
			}

			// Each match is inserted at index 0, which reverses each group and puts pending
			// messages ahead of failed ones. With failed [f1,f2], pending [p1] and list [m1], the
			// result is [p1,f2,f1,m1].
			for (ThreadMessage message : RemoteTextingService.failedMessages) {
				if (device.iden.equals(message.json.getString("device_iden")) && thread.iden.equals(message.json.getString("thread_id"))) {
					threadMessages.add(0, message);
				}
			}

			for (ThreadMessage message : RemoteTextingService.pendingMessages) {
				if (device.iden.equals(message.json.getString("device_iden")) && thread.iden.equals(message.json.getString("thread_id"))) {
					threadMessages.add(0, message);
				}
			}
		}
	}

	@Override
	public List<ThreadMessage> loadInBackground() {
		List<ThreadMessage> result = new ArrayList<>();

		try {
			String key = device.iden + "_thread_" + threadKey.iden;

			// A hit is copied into result so that the merge never touches the cached list.
			// collectThreads runs here while this lock is held, taking the RemoteTextingService
			// lock inside it.
			synchronized (ThreadLoader.class) {
				if (threadCache.containsKey(key)) {
					result.addAll(threadCache.get(key));
					collectThreads(device, threadKey, result);
					return result;
				}
			}

			JSONObject request = new JSONObject();
			request.put("key", key);
			// The request body carries only the cache key.
			HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.getStorageUrl()).post(request);
			// A failed response leaves result empty and caches nothing, so the next load asks the
			// server again.
			if (response.isSuccessful()) {
				JSONObject json = response.getJson().getJSONObject("data");

				if (json.optBoolean("encrypted")) {
					// Without a password the user is notified, and the throw lands in the catch
					// below, which returns an empty list.
					if (!EndToEndCrypto.isEncryptionEnabled()) {
						EndToEndCrypto.notifyNoPassword();
						throw new WrappedException("End-to-end encryption password needed");
					}
					try {
						// The ciphertext decrypts to JSON text that replaces the outer "data"
						// object.
						json = new JSONObject(EndToEndCrypto.decrypt(json.getString("ciphertext")));
					} catch (CryptoException e) {
						EndToEndCrypto.notifyPasswordMismatch();
						throw new WrappedException("Decryption failed");
					}
				}

				JSONArray messageList = json.getJSONArray("thread");
				for (int i = 0; i < messageList.length(); i++) {
					JSONObject element = messageList.getJSONObject(i);
					ThreadMessage threadMessage = new ThreadMessage(element);
					result.add(threadMessage);
				}

				synchronized (ThreadLoader.class) {
					// The cache gets a copy taken before the merge, so it holds only server
					// messages and each later hit re-merges the current local state.
					List<ThreadMessage> threadMessages = new ArrayList<>(result.size());
					threadMessages.addAll(result);
					threadCache.put(key, threadMessages);
				}

				collectThreads(device, threadKey, result);
			}

		} catch (Exception e) {
			// If parsing fails partway, result keeps the messages parsed before the failure.
			CrashReporter.reportException(e);
		}

		return result;
	}
}
