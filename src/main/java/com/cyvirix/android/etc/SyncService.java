package com.cyvirix.android.etc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirix.android.ApiConfig;
import com.cyvirix.android.PermissionGroups;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.a.Analytics;
import com.cyvirix.android.b.ChatLookup;
import com.cyvirix.android.b.SyncableType;
import com.cyvirix.android.b.a.ChannelStream;
import com.cyvirix.android.b.a.ChatStream;
import com.cyvirix.android.b.a.Device;
import com.cyvirix.android.b.a.FollowingStream;
import com.cyvirix.android.b.a.Origin;
import com.cyvirix.android.b.a.PictureInfo;
import com.cyvirix.android.b.a.PushObject;
import com.cyvirix.android.b.a.PushRecord;
import com.cyvirix.android.b.a.PushStatus;
import com.cyvirix.android.b.a.PushableStream;
import com.cyvirix.android.b.a.RemoteFilesState;
import com.cyvirix.android.b.a.Stream;
import com.cyvirix.android.b.a.Syncable;
import com.cyvirix.android.c.ApiClient;
import com.cyvirix.android.c.ApiException;
import com.cyvirix.android.c.ApiResponse;
import com.cyvirix.android.c.Connectivity;
import com.cyvirix.android.c.CursorUtils;
import com.cyvirix.android.c.Crypto;
import com.cyvirix.android.c.Database;
import com.cyvirix.android.c.ErrorReporter;
import com.cyvirix.android.c.KeyValueStore;
import com.cyvirix.android.c.Log2;
import com.cyvirix.android.c.Permissions;
import com.cyvirix.android.c.Prefs;
import com.cyvirix.android.c.Settings;
import com.cyvirix.android.c.StringUtils;
import com.cyvirix.android.c.Strings;
import com.cyvirix.android.c.UserAccount;
import com.cyvirix.android.c.WakeLocks;
import com.cyvirix.android.gcm.GcmRegistration;
import com.cyvirix.android.notifications.NotificationHelper;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.providers.quatedor.SmsUris;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;
import com.cyvirix.android.providers.quatedor.QuatedorTable;
import com.cyvirix.android.sms.SendPictureMmsService;
import com.cyvirix.android.sms.SmsHelper;
import com.cyvirix.android.sms.SmsSyncService;
import com.cyvirix.android.tasker.event.QueryReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncService extends Service {
    /** The URIs of the pushes that are currently being uploaded. */
    public static final HashSet<Uri> uploadingUris = new HashSet<Uri>();

    static boolean running;
    static boolean rerunRequested;

    // Clears the flag set when a sync was requested while one was already running.
    static boolean clearRerunRequested() {
        rerunRequested = false;
        return false;
    }

    // Clears the flag marking a sync as running.
    static boolean clearRunning() {
        running = false;
        return false;
    }

    @Override public final IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * running and rerunRequested are read and set only under the class lock here, so a start that
     * arrives during a sync only records a rerun.
     */
    @Override public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        synchronized (SyncService.class) {
            if (!running) {
                running = true;
                runSync(intent);
            } else {
                rerunRequested = true;
            }
        }
        // The service stops right away, and START_NOT_STICKY means the system does not recreate it
        // after it is killed.
        stopSelf();
        return START_NOT_STICKY;
    }

    static void runSync(final Intent intent) {
        new SyncTask(intent).run();
    }

    static void deletePushes() throws IOException, JSONException {
        List<String> idens = getPushIdens(-1);

        if (!idens.isEmpty()) {
            JSONArray jsonIdens = new JSONArray();

            for (String iden : idens) {
                // Idens containing a hyphen are only deleted locally and never sent to the server.
                // The request is still sent when the array ends up empty.
                if (iden.contains("-")) {
                    Database.delete(PushObject.uriForIden(iden));
                } else {
                    jsonIdens.put(iden);
                }
            }

            JSONObject json = new JSONObject();
            json.put("idens", jsonIdens);

            ApiResponse response = ApiClient.request(ApiConfig.pushesDeleteUrl()).post(json);
            if (!response.isSuccessful()) {
                throw new ApiException("Deleting pushes failed, server returned " + response.getStatusCode());
            }

            // Reached only after the server accepted the request. On failure every row keeps state
            // -1 and is retried on a later run.
            for (String iden : idens) {
                Database.delete(PushObject.uriForIden(iden));
            }
        }
    }

    static void dismissPushes() throws IOException, JSONException {
        // Pushes in state 1 are dismissed in order of creation. A non-404 failure throws, but
        // earlier dismissals stay committed.
        for (String iden : getPushIdens(1)) {
            JSONObject json = new JSONObject();
            json.put("dismissed", true);

            ApiResponse response = ApiClient.request(ApiConfig.pushUrl(iden)).post(json);
            if (response.isSuccessful()) {
                json = response.getJson();

                ContentValues values = new ContentValues();
                values.put("modified", json.getDouble("modified"));
                values.put("data", json.toString());
                values.put("sync_state", 0);

                Database.update(PushObject.uriForIden(iden), values, null, null);
            } else if (response.getStatusCode() == 404) {
                Database.delete(PushObject.uriForIden(iden));
            } else {
                throw new ApiException("Marking push dismissed failed, server returned " + response.getStatusCode());
            }
        }
    }

    static void pushPendingPushes() throws IOException {
        Cursor cursor = null;
        try {
            cursor = Database.query(PushesContract.CONTENT_URI, new String[] { "push_iden", "data" },
                    "sync_state=?", new String[] { Integer.toString(2) }, "_id ASC");

            while (cursor.moveToNext()) {
                String iden = CursorUtils.getString(cursor, "push_iden");
                Uri uri = PushObject.uriForIden(iden);
                JSONObject json = new JSONObject();

                JSONObject data;
                boolean showToast;

                try {
                    data = new JSONObject(CursorUtils.getString(cursor, "data"));

                    showToast = data.optBoolean("show_toast", false);

                    // A file push without a file_url is never posted in this pass. It waits for
                    // the upload and is posted on a later run once its data holds a file_url.
                    if (data.has("file_path") && !data.has("file_url")) {
                        String filePath = data.getString("file_path");
                        File file = new File(filePath);
                        // A missing file, or one larger than max_upload_size, marks the push
                        // failed instead of uploading it.
                        if (file.exists() && file.length() <= Prefs.getLong("max_upload_size")) {
                            synchronized (uploadingUris) {
                                // uploadingUris stops the same push from starting a second upload
                                // while the first is still listed. Access is synchronized because
                                // the set is shared and static.
                                if (!uploadingUris.contains(uri)) {
                                    Intent serviceIntent = new Intent(CyvirixApplication.context, UploadFileService.class);
                                    serviceIntent.putExtra("file_path", filePath);
                                    serviceIntent.putExtra("file_type", data.optString("file_type", null));

                                    Intent successIntent = new Intent(CyvirixApplication.context, UploadStatusService.class);
                                    successIntent.setData(uri);
                                    // Status 1, 0 and -1 tell UploadStatusService whether the
                                    // upload succeeded, failed or was cancelled.
                                    successIntent.putExtra("status", 1);
                                    Intent failureIntent = new Intent(CyvirixApplication.context, UploadStatusService.class);
                                    failureIntent.setData(uri);
                                    failureIntent.putExtra("status", 0);
                                    Intent cancelIntent = new Intent(CyvirixApplication.context, UploadStatusService.class);
                                    cancelIntent.setData(uri);
                                    cancelIntent.putExtra("status", -1);
                                    serviceIntent.putExtra("success_intent", successIntent);
                                    serviceIntent.putExtra("failure_intent", failureIntent);
                                    serviceIntent.putExtra("cancel_intent", cancelIntent);

                                    CyvirixApplication.context.startService(serviceIntent);
                                    uploadingUris.add(uri);
                                }
                            }
                        } else {
                            markPushFailed(uri, showToast);
                        }
                        continue;
                    } else {
                        json.put("type",               data.optString("type"));
                        json.put("source_device_iden", Prefs.get("device_iden"));
                        json.put("guid",               data.optString("iden", null));
                        json.put("device_iden",        data.optString("device_iden", null));
                        json.put("email",              data.optString("email", null));
                        json.put("channel_tag",        data.optString("channel_tag", null));
                        json.put("title",              data.optString("title", null));
                        json.put("body",               data.optString("body", null));
                        json.put("url",                data.optString("url", null));
                        json.put("file_name",          data.optString("file_name", null));
                        json.put("file_type",          data.optString("file_type", null));
                        json.put("file_url",           data.optString("file_url", null));

                        // Removed before the request is sent, so the entry is gone even if the
                        // post fails.
                        KeyValueStore.remove(iden);
                    }
                } catch (Exception e) {
                    Log2.warn("Deleting pending push, couldn't extract data");
                    Database.delete(uri);
                    ErrorReporter.report(e);
                    continue;
                }

                ApiResponse response = ApiClient.request(ApiConfig.createPushUrl()).post(json);
                if (response.isSuccessful()) {
                    try {
                        // A channel push is deleted locally after sending. Any other push is
                        // overwritten with the server's copy.
                        if (json.isNull("channel_tag")) {
                            json = response.getJson();
                            Database.update(uri, PushesProvider.toValues(new PushObject(json), json), null, null);
                        } else {
                            Database.delete(uri);
                        }
                    } catch (Exception e) {
                        Log2.warn("Failed updating pending push");
                        Database.delete(uri);
                        ErrorReporter.report(e);
                    }

                    if (showToast) {
                        ToastService.showToast(R.string.toast_push_succeeded);
                    }
                    continue;
                }

                // Any status other than 400 marks the push failed and ends the run. Later pending
                // pushes stay at state 2.
                if (response.getStatusCode() != 400) {
                    markPushFailed(uri, showToast);

                    throw new ApiException("Push failed, server returned " + response.getStatusCode());
                }

                // A 400 drops the push silently, without the failure toast, and the loop
                // continues.
                Log2.warn("Server returned 400 to attempted push, deleting");
                Database.delete(uri);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private static List<String> getPushIdens(int state) {
        List<String> idens = new ArrayList<String>();

        Cursor cursor = null;
        try {
            cursor = Database.query(PushesContract.CONTENT_URI, new String[] { "push_iden" },
                    "sync_state=?", new String[] { Integer.toString(state) }, "created ASC");

            while (cursor.moveToNext()) {
                idens.add(CursorUtils.getString(cursor, "push_iden"));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return idens;
    }

    /**
     * State 4 marks the push failed. If even that update throws, the row is deleted so it is not
     * picked up again.
     */
    private static void markPushFailed(Uri uri, boolean showToast) {
        try {
            ContentValues values = new ContentValues();
            values.put("sync_state", 4);
            Database.update(uri, values, null, null);
        } catch (Exception e) {
            Database.delete(uri);
        }

        if (showToast) {
            ToastService.showToast(R.string.toast_push_failed);
        }
    }

    static void deleteQuatedor() throws IOException, JSONException {
        Cursor cursor = null;
        try {
            cursor = Database.query(SmsUris.CONTENT_URI, new String[] { "iden" },
                    "sync_state=?", new String[] { Integer.toString(-1) }, null);

            while (cursor.moveToNext()) {
                String iden = CursorUtils.getString(cursor, "iden");

                JSONObject json = new JSONObject();
                json.put("iden", iden);

                ApiResponse response = ApiClient.request(ApiConfig.syncableDeleteUrl()).post(json);

                if (response.isSuccessful()) {
                    Database.delete(Uri.withAppendedPath(SmsUris.CONTENT_URI, iden));
                    continue;
                }

                // A not_found error removes the local row, but the exception below is still thrown
                // and ends the loop. Remaining rows wait for the next run.
                if (response.getStatusCode() == 400) {
                    try {
                        JSONObject error = response.getJson().getJSONObject("error");
                        if (error.getString("code").equals("not_found")) {
                            Database.delete(Uri.withAppendedPath(SmsUris.CONTENT_URI, iden));
                        }
                    } catch (JSONException e) {
                        // Ignored.
                    }
                }
                throw new ApiException("Deleting text failed, server returned " + response.getStatusCode());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    static void updateQuatedor() throws IOException, JSONException {
        Cursor cursor = null;
        try {
            cursor = Database.query(SmsUris.CONTENT_URI, new String[] { "iden", "data" },
                    "sync_state=?", new String[] { Integer.toString(1) }, null);

            while (cursor.moveToNext()) {
                String iden = CursorUtils.getString(cursor, "iden");
                String unparsedRecord = CursorUtils.getString(cursor, "data");

                PushRecord record;
                // A record whose stored data can't be parsed is deleted rather than retried.
                try {
                    record = new PushRecord(new JSONObject(unparsedRecord));
                } catch (Exception e) {
                    Database.delete(Uri.withAppendedPath(SmsUris.CONTENT_URI, iden));
                    continue;
                }

                JSONObject json = new JSONObject();
                json.put("iden", record.iden);
                json.put("data", record.data);
                if (record.skipDeleteFile) {
                    json.put("skip_delete_file", true);
                }

                ApiResponse response = ApiClient.request(ApiConfig.syncableUpdateUrl()).post(json);

                if (response.isSuccessful()) {
                    ContentValues values = new ContentValues();
                    values.put("sync_state", 0);
                    // Cleared through record.uri(), not the iden-based URI used for deletion.
                    Database.update(record.uri(), values, null, null);
                    continue;
                }

                if (response.getStatusCode() == 400) {
                    try {
                        JSONObject error = response.getJson().getJSONObject("error");
                        if (error.getString("code").equals("not_found")) {
                            Database.delete(Uri.withAppendedPath(SmsUris.CONTENT_URI, iden));
                        }
                    } catch (JSONException e) {
                        // Ignored.
                    }
                }
                throw new ApiException("Updating text failed, server returned " + response.getStatusCode());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    static void incrementalSync() throws IOException, JSONException {
        String cursor = Prefs.get("cursor");
        boolean isBootstrapping = TextUtils.isEmpty(cursor);
        while (true) {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(cursor)) {
                json.put("cursor", cursor);
            }

            Log2.info("Syncing with cursor " + cursor);

            ApiResponse response = ApiClient.request(ApiConfig.syncUrl()).post(json);
            if (response.isSuccessful()) {
                json = response.getJson();

                // isBootstrapping is fixed before the loop, so every page of a bootstrap is
                // processed in bootstrap mode. The cursor is saved only after the last page, so a
                // failure partway through restarts from the previously stored cursor, or
                // bootstraps again.
                boolean anyNewQuatedor = processSync(isBootstrapping, json);

                cursor = json.getString("cursor");

                // While the server reports more, the next request carries the cursor just
                // returned.
                if (json.optBoolean("more")) continue;

                // An empty cursor after the final page wipes local data and resets, which
                // schedules a fresh bootstrap.
                if (TextUtils.isEmpty(cursor)) {
                    Database.delete(QuatedorTable.uri);
                    Database.delete(PushesContract.CONTENT_URI);
                    resetSync();
                    throw new ApiException("Failed to bootstrap, cursor is empty");
                }

                Prefs.put("cursor", cursor);
                if (isBootstrapping) {
                    Log2.info(StringUtils.format("Bootstrapping finished, forward cursor is %s", cursor));
                    ChatLookup.refresh();
                    PushesChangedService.handlePushesUri(PushesContract.CONTENT_URI);
                } else {
                    Log2.info(StringUtils.format("Incremental sync finished, new cursor is %s", cursor));
                    if (anyNewQuatedor) {
                        ChatLookup.refresh();
                    }
                }

                return;
            }

            if (response.getStatusCode() == 400) {
                try {
                    String error = response.getJson().getJSONObject("error").getString("code");
                    // invalid_cursor wipes local quatedor and pushes and resets, which schedules
                    // a new bootstrap. The exception below is still thrown.
                    if (error.equals("invalid_cursor")) {
                        Log2.warn("Received invalid_cursor error");
                        Database.delete(QuatedorTable.uri);
                        Database.delete(PushesContract.CONTENT_URI);
                        resetSync();
                        Analytics.track("invalid_cursor");
                    }
                } catch (JSONException e) {
                    // Ignored.
                }
            }
            throw new ApiException("Incremental sync error");
        }
    }

    private static boolean processSync(boolean bootstrap, JSONObject json) throws JSONException {
        double notifyAfter = Prefs.getDouble("notify_after");
        boolean anyNewQuatedor = false;
        ArrayList<PushRecord> scheduledPushes = new ArrayList<PushRecord>();
        for (SyncableType type : SyncableType.values()) {
            JSONArray items = json.getJSONArray(type.getKey());

            for (int i = 0; i < items.length(); i++) {
                JSONObject pushJson = items.getJSONObject(i);
                Syncable syncable = parseSyncable(pushJson, type);
                if (syncable == null) continue;
                // notifyAfter becomes the largest modified seen across every parsed item,
                // including inactive ones. It is saved only when bootstrapping.
                notifyAfter = Math.max(notifyAfter, syncable.modified);

                if (!syncable.active) {
                    Database.delete(syncable.uri());
                    // A deleted non-push item still counts as a change, so ChatLookup is
                    // refreshed.
                    if (type != SyncableType.PUSHES) anyNewQuatedor = true;
                    continue;
                }

                Cursor cursor = null;
                try {
                    if (type == SyncableType.PUSHES) {
                        PushObject push = (PushObject)syncable;
                        if (bootstrap) {
                            PushesProvider.insertPush(push, pushJson);
                        } else {
                            cursor = Database.query(syncable.uri(), new String[]{"modified", "needs_notification"}, null, null, null);
                            if (cursor.moveToFirst()) {
                                double modified = CursorUtils.getDouble(cursor, "modified");
                                // Only a strictly newer modified time replaces the row.
                                // needs_notification can stay true or become false here, but never
                                // becomes true again.
                                if (syncable.modified > modified) {
                                    boolean needsNotification = cursor.getInt(cursor.getColumnIndexOrThrow("needs_notification")) == 1;
                                    needsNotification = needsNotification && PushesProvider.shouldNotify(push);
                                    ContentValues values = new ContentValues();
                                    values.put("modified", syncable.modified);
                                    values.put("data", pushJson.toString());
                                    values.put("needs_notification", needsNotification);
                                    Database.update(syncable.uri(), values, null, null);
                                }
                            } else {
                                PushesProvider.insertPush(push, pushJson);
                                if (Prefs.getBoolean("automatically_copy_links_notes") && push.origin == Origin.SELF) {
                                    CopyService.copyToClipboard(push.getBody());
                                }
                                QueryReceiver.notifyPushReceived(push);
                            }
                        }
                    } else {
                        if (bootstrap) {
                            QuatedorProvider.upsert(syncable, pushJson);
                        } else {
                            cursor = Database.query(syncable.uri(), new String[]{"modified"}, null, null, null);
                            if (cursor.moveToFirst()) {
                                double modified = CursorUtils.getDouble(cursor, "modified");
                                if (syncable.modified > modified) {
                                    ContentValues values = new ContentValues();
                                    values.put("modified", syncable.modified);
                                    values.put("data", pushJson.toString());
                                    Database.update(syncable.uri(), values, null, null);
                                }
                            } else {
                                QuatedorProvider.upsert(syncable, pushJson);
                                // A newly seen stream gets its 20 most recent pushes loaded.
                                if (syncable instanceof ChatStream || syncable instanceof ChannelStream || syncable instanceof PushableStream || syncable instanceof FollowingStream) {
                                    MorePushesService.loadMorePushesWithLimit((Stream)syncable, 20);
                                } else if(syncable instanceof PushRecord) {
                                    scheduledPushes.add((PushRecord)syncable);
                                }
                            }
                        }
                        // Set for every active non-push item, even when the stored row was already
                        // up to date.
                        anyNewQuatedor = true;
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }
        // Scheduled records are handled in the order PushRecordComparator defines, after every
        // type has been stored.
        Collections.sort(scheduledPushes, new PushRecordComparator());
        for (PushRecord scheduledPush : scheduledPushes) {
            if (scheduledPush.data == null) continue;
            try {
                PictureInfo info = new PictureInfo(scheduledPush.data);
                // Only records aimed at this device and still QUEUED are sent.
                if (!info.targetDeviceIden.equals(Prefs.get("device_iden"))) continue;
                if (info.status != PushStatus.QUEUED) continue;
                // Whole seconds minus one. For example, 1,700,000,000,500 ms gives 1,700,000,000.5
                // s, floored to 1,700,000,000, stored as 1,699,999,999.
                double timestamp = Math.floor(System.currentTimeMillis()/1000.0) - 1;
                if (TextUtils.isEmpty(scheduledPush.fileUrl)) {
                    try {
                        if (info.recipients.size() > 1) {
                            SmsHelper.sendMultiple(info.recipients, info.body, null, info.subject);
                        } else {
                            SmsHelper.sendSingle(info.recipients.get(0), info.body, info.subject);
                        }
                        info.json.put("status", "sent");
                    } catch (Exception e) {
                        info.json.put("status", "failed");
                    }
                    info.json.put("timestamp", timestamp);
                    // Only the payload is encrypted. target_device_iden stays readable beside the
                    // ciphertext.
                    if (Crypto.isEnabled()) {
                        JSONObject encrypted = new JSONObject();
                        encrypted.put("encrypted", true);
                        encrypted.put("ciphertext", Crypto.encrypt(info.json.toString()));
                        encrypted.put("target_device_iden", info.targetDeviceIden);
                        scheduledPush.json.put("data", encrypted);
                    } else {
                        scheduledPush.json.put("data", info.json);
                    }

                    ContentValues values = new ContentValues();
                    values.put("data", scheduledPush.json.toString());
                    // State 1 makes updateQuatedor upload this record, and scheduleSync below
                    // starts another run to do it.
                    values.put("sync_state", 1);
                    Database.update(scheduledPush.uri(), values, null, null);

                    SyncService.scheduleSync();
                } else {
                    SendPictureMmsService.sendPicture(scheduledPush.iden);
                }
            } catch (Exception e) {
                Log2.warn(Log.getStackTraceString(e));
                String targetDevice = scheduledPush.data.optString("target_device_iden");
                if (TextUtils.isEmpty(targetDevice) || targetDevice.equals(Prefs.get("device_iden"))) {
                    ContentValues values = new ContentValues();
                    values.put("sync_state", -1);
                    Database.update(scheduledPush.uri(), values, null, null);
                    SyncService.scheduleSync();
                }
            }
        }

        if (json.has("profiles")) {
            JSONArray profiles = json.getJSONArray("profiles");
            if (profiles.length() > 0) {
                // Only the first profile is used.
                UserAccount.updateFromJson(profiles.getJSONObject(0));
            }
        }

        if (bootstrap) {
            Prefs.put("notify_after", notifyAfter);
        }

        return anyNewQuatedor;
    }

    /**
     * Returns null when the item can't be parsed. The error is reported and the caller skips the
     * item.
     */
    private static Syncable parseSyncable(JSONObject json, SyncableType type) {
        Syncable syncable = null;
        try {
            syncable = type.parse(json);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return syncable;
    }

    static Device findThisDevice() {
        String androidId = Settings.getAndroidId();
        for (Device device : ChatLookup.instance.getDevices()) {
            // Devices without a fingerprint are skipped. Returns null when no android id matches.
            if (device.fingerprint == null) continue;
            if (device.fingerprint.androidId.equals(androidId)) {
                return device;
            }
        }
        return null;
    }

    private static boolean sameDeviceValues(JSONObject a, JSONObject b) {
        String[] checkKeys = new String[] { "type", "manufacturer",
                "model", "push_token", "fingerprint", "has_sms",
                "icon", "key_fingerprint", "remote_files", "has_mms", "app_version" };
        for (String key : checkKeys) {
            // optString turns missing keys into "", so a missing key and an empty value compare as
            // equal. Only the first differing key is tracked.
            if (!a.optString(key).equals(b.optString(key))) {
                // 60*60*1000 = 3,600,000 ms, one hour.
                long hour = 60*60*1000;
                Analytics.track(Analytics.createEvent("device_needs_updating", hour).put("key", key));
                return false;
            }
        }
        return true;
    }

    public static boolean isBootstrapped() {
        return UserAccount.isLoggedIn() && !TextUtils.isEmpty(Prefs.get("cursor"));
    }

    public static void resetSync() {
        // Does nothing when logged out. Otherwise it removes the cursor, so the scheduled sync
        // bootstraps from scratch.
        if (!UserAccount.isLoggedIn()) return;
        NotificationHelper.setNotifications(new ArrayList());
        Prefs.remove("cursor");
        Prefs.remove("cursors");
        Prefs.put("notify_after", 0.0);
        ChatLookup.reset();
        scheduleSync();
    }

    public static void scheduleRetry(final Intent intent) {
        // Each retry waits six times longer, held between 10 s and one day. Starting from 0:
        // 10,000, 60,000, 360,000, 2,160,000, 12,960,000, 77,760,000, then capped at 86,400,000
        // ms.
        long timeout = intent.getLongExtra("last_backoff", 0) * 6;
        timeout = Math.max(Math.min(timeout, 1000 * 60 * 60 * 24 * 1), 10000);
        intent.putExtra("last_backoff", timeout);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of a matching pending retry
        // instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(CyvirixApplication.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Settings.getAlarmManager().set(AlarmManager.RTC_WAKEUP, timeout + System.currentTimeMillis(), pendingIntent);
    }

    public static synchronized void scheduleSync() {
        // The wake lock is acquired with a 500 ms timeout, so it releases itself.
        WakeLocks.get().acquire(500);
        CyvirixApplication.context.startService(new Intent(CyvirixApplication.context, SyncService.class));
    }

    static void performSync() throws IOException, JSONException {
        QuatedorProvider.initialize();
        PushesProvider.initialize();

        if (!UserAccount.isLoggedIn()) {
            Log2.error("Unable to sync, not logged in");
            return;
        }

        // Recorded before the upgrade steps below run, so a step that throws (such as the /me
        // request) is not retried on the next sync.
        int lastVersion = KeyValueStore.getInt("last_version");
        if (lastVersion != Settings.getPackageInfo().versionCode) {
            KeyValueStore.put("last_version", Settings.getPackageInfo().versionCode);
            if (lastVersion < 227) {
                Prefs.put("mirroring_skip_silent", true);
            }
            // Steps guarded by lastVersion > 0 run only when a positive earlier version was
            // stored.
            if (lastVersion > 0 && lastVersion < 244) {
                ApiResponse response = ApiClient.request(ApiConfig.meUrl()).get();
                if (!response.isSuccessful()) {
                    throw new ApiException("Syncing /me failed, server returned " + response.getStatusCode());
                }
                UserAccount.updateFromJson(response.getJson());
            }
            if (lastVersion > 0 && lastVersion < 239) {
                SmsSyncService.resetSyncState();
            }
            if (lastVersion > 0 && lastVersion < 248) {
                KeyValueStore.remove("mms_works");
            }
            if (lastVersion > 0 && lastVersion < 251) {
                Prefs.put("phonebook_uploaded_timestamp", 0L);
                UploadPhonebookService.uploadNow();
            }
            if (lastVersion < 253) {
                Prefs.put("mms_sync_wifi_only", true);
            }
            if (lastVersion > 0 && lastVersion < 255) {
                Prefs.remove("modified_after");
                for (SyncableType type : SyncableType.values()) {
                    Prefs.remove(StringUtils.format("bootstrapped_%s", type));
                }
            }
        }

        if (!Connectivity.isConnected()) {
            throw new ApiException("Bailing out of sync due to lack of connectivity");
        }

        Log2.info("Starting sync");
        // Each step throws on failure, which skips every later step in this run.
        deletePushes();
        dismissPushes();
        pushPendingPushes();
        incrementalSync();

        // Without a push token, registering or updating the device is skipped for this run.
        if (TextUtils.isEmpty(GcmRegistration.getToken())) {
            Analytics.track(Analytics.createEvent("gcm_registration_failed", 3600000L));
            throw new ApiException("Failed to register with GCM");
        }

        String deviceIden = Prefs.get("device_iden");
        Device device;
        if (TextUtils.isEmpty(deviceIden)) {
            device = findThisDevice();
        } else {
            device = ChatLookup.instance.getDevice(deviceIden);
            // A stored device iden that is no longer in the device list signs the user out.
            if (device == null) {
                Log2.warn("Device not found, deleting local data");
                UserAccount.signOut("device_verification_failed");
                Analytics.track(Analytics.createEvent("device_deleted", 0L).put("reason", "verification_failed"));
                throw new ApiException("Bailing out of sync, device has been deleted");
            }
        }

        boolean hasSms = Settings.hasTelephony() && Permissions.isGranted(PermissionGroups.SMS)
                && Prefs.getBoolean("sms_sync_enabled");

        JSONObject json = new JSONObject();
        json.put("type", "android");
        // Part of the compared device values, so changing it forces a device update on the next
        // sync.
        json.put("app_version", 256);
        json.put("manufacturer", Build.MANUFACTURER);
        json.put("model", Build.MODEL);
        json.put("push_token", GcmRegistration.getToken());
        JSONObject fingerprint = new JSONObject();
        fingerprint.put("android_id", Settings.getAndroidId());
        // Stored as a string, so it is compared as a string in sameDeviceValues.
        json.put("fingerprint", fingerprint.toString());
        json.put("has_sms", hasSms);
        json.put("icon", Settings.isTablet() ? "tablet" : "phone");
        json.put("remote_files",
                Permissions.isGranted(PermissionGroups.STORAGE) && Prefs.getBoolean("remote_files_enabled")
                ? RemoteFilesState.ENABLED.toString() : RemoteFilesState.DISABLED.toString());
        json.put("has_mms", hasSms && SmsHelper.isMmsSupported());
        if (Crypto.isEnabled()) {
            json.put("key_fingerprint", Crypto.getKeyFingerprint());
        } else {
            json.put("key_fingerprint", "");
        }

        if (device != null) {
            // With no saved values, "{}" is compared and every key differs, so the device is
            // always updated.
            if (!sameDeviceValues(json, new JSONObject(Strings.firstNonEmpty(new CharSequence[] { Prefs.get("device_values"), "{}" })))) {
                ApiResponse response = ApiClient.request(ApiConfig.deviceUrl(device.iden)).post(json);
                if (!response.isSuccessful()) {
                    if (response.getStatusCode() == 404) {
                        Log2.warn("Device not found, deleting local data");
                        UserAccount.signOut("sync_404");
                        Analytics.track(Analytics.createEvent("device_deleted", 0L).put("reason", "sync_404"));
                        throw new ApiException("Bailing out of sync, device has been deleted");
                    }
                    throw new ApiException("Updating device failed");
                }
                Log2.info("Device updated successfully, " + GcmRegistration.getToken());
                Prefs.put("device_iden", device.iden);
                Prefs.put("device_values", json.toString());
                SmsSyncService.start();
            }
        } else {
            ApiResponse response = ApiClient.request(ApiConfig.createDeviceUrl()).post(json);
            if (!response.isSuccessful()) {
                throw new ApiException("Creating device failed");
            }
            Log2.info("Device created successfully, " + GcmRegistration.getToken());
            Analytics.track("device_created");
            Prefs.put("device_iden", new Device(response.getJson()).iden);
            Prefs.put("device_values", json.toString());
            SmsSyncService.start();
        }

        String purchaseData = Prefs.get("inapp_purchase_data");
        uploadPurchase: {
            if (!TextUtils.isEmpty(purchaseData)) {
                ApiResponse response;
                int statusCode;
                try {
                    JSONObject purchase = new JSONObject(purchaseData);
                    JSONObject upgrade = new JSONObject();
                    upgrade.put("type", "android");
                    upgrade.put("subscription_id", purchase.getString("productId"));
                    upgrade.put("purchase_token", purchase.getString("purchaseToken"));
                    response = ApiClient.request(ApiConfig.subscriptionUrl()).post(upgrade);
                    if (response.isSuccessful()) {
                        // A successful upload clears the stored purchase and schedules another
                        // sync.
                        Prefs.put("inapp_purchase_data", null);
                        scheduleSync();
                        break uploadPurchase;
                    }
                    statusCode = response.getStatusCode();
                } catch (JSONException e) {
                    // Purchase data that can't be parsed is discarded.
                    Prefs.put("inapp_purchase_data", null);
                    break uploadPurchase;
                }

                try {
                    // Only an invalid-subscription 400 clears the data. Other failures keep it for
                    // the next sync without throwing.
                    if (statusCode == 400
                            && response.getJson().getJSONObject("error").getString("message").equals("Subscription is invalid")) {
                        Prefs.put("inapp_purchase_data", null);
                        Analytics.track("invalid_pro_upgrade");
                    }
                } catch (JSONException e) {
                    // Ignored.
                }
            }
        }

        // Text quatedor are handled last, so they run only when every earlier step succeeded.
        deleteQuatedor();
        updateQuatedor();
    }
}
