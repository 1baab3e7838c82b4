/*
 * Runs one full two-way sync of pushes, texts and other syncable rows between the local content
 * providers and the server, on one background thread. postSync queues handleSyncIntent on that
 * thread. handleSyncIntent calls runMigrations, which applies one-time settings steps and then
 * calls the sync stages in a fixed order. The stages share the local provider rows, whose
 * sync_state column says what each row still needs, and account settings such as the sync cursor
 * and the stored device values. Any stage that throws a WrappedException ends the whole pass, and
 * handleSyncIntent then schedules a retry with growing backoff.
 */
package app.sync2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.CopyService;
import com.cyvirix.android.etc.PushesChangedReceiver;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.etc.UploadFileReceiver;
import com.cyvirix.android.etc.UploadFileService;
import com.cyvirix.android.etc.UploadStatusReceiver;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;
import com.cyvirix.android.sms.SendPictureMmsReceiver;
import com.cyvirix.android.sms.SendSmsReceiver;
import com.cyvirix.android.sms.SmsSender;
import com.cyvirix.android.sms.SmsSyncReceiver;
import com.cyvirix.android.tasker.event.QueryReceiver;

import app.analytics.Analytics;
import app.model.push.Channel;
import app.model.push.Channel2;
import app.model.push.Chat;
import app.model.push.Chat2;
import app.model.push.Device;
import app.model.push.Ephemeral;
import app.model.push.Push;
import app.model.push.PushTarget;
import app.model.push.BaseObject;
import app.resources.ApiClient;
import app.resources.Features;
import app.sync.SyncCache;
import app.sync.SyncType;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.CursorUtil;
import app.util.EndToEndCrypto;
import app.util.HttpClient;
import app.util.LocaleFormat;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.PendingIntents;
import app.util.Permissions;
import app.util.Prefs;
import app.util.StringUtils;
import app.util.ToastHelper;
import app.util.WakeLocks;
import app.util.WrappedException;

import app.messaging.PushToken;

import com.cyvirix.android.providers.pushes.PushesContract;

import push.PhonebookUploader;

import quatedor.QuatedorContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so there is one sync state per process, and all sync work runs on the
 * single handler thread that postSync creates.
 */
public class SyncTask {
    // Pushes whose file upload has already been started
    public static final HashSet<Uri> pendingUploads = new HashSet<Uri>();
    /**
     * Created lazily inside postSync while holding the SyncTask class lock; every queued sync runs
     * on this handler's one looper thread, so two sync passes never overlap.
     */
    private static Handler handler;

    /**
     * Returns the push_iden of every push row whose sync_state equals the argument, oldest created
     * first, so server requests go out in creation order. The cursor is closed even if reading a
     * row throws.
     */
    private static List<String> queryPushIdens(int syncState) {
        List<String> result = new ArrayList<String>();
        Cursor cursor = ContentResolverHelper.queryRows(PushesContract.CONTENT_URI, new String[]{"push_iden"}, "sync_state=?", new String[]{Integer.toString(syncState)}, "created ASC");
        try {
            while (cursor.moveToNext()) {
                String pushIden = CursorUtil.getString(cursor, "push_iden");
                result.add(pushIden);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return result;
    }


    /**
     * Despite its name, this is the whole sync entry point: it checks the providers, stops quietly
     * without an account, runs one-time settings steps when the stored version changes, and then
     * runs every sync stage in order. Each later stage may rely on earlier ones, e.g. syncDevice
     * reads SyncCache.devices after pullChanges has refreshed the data.
     */
    private static void runMigrations() throws JSONException {
        QuatedorProvider.verify();
        PushesProvider.verify();
        if (!AccountUtil.hasAccount()) {
            Logger.logError("Unable to sync, not logged in");
            return;
        }
        // The new value is written before the steps below run, so a step that throws (such as the
        // /me request) is not run again on the next sync.
        int lastVersion = Prefs.getIntValue("last_version");
        if (lastVersion != 406) {
            Prefs.putInt("last_version", 406);
            if (lastVersion < 227) {
                AccountUtil.UserSettings.putBoolean("mirroring_skip_silent", true);
            }
            // Steps guarded by lastVersion > 0 only run when a positive value was stored before; a
            // stored 0 or below skips them, while the unguarded steps still run.
            if (lastVersion > 0 && lastVersion < 244) {
                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.meUrl()).get();
                if (response.isSuccessful()) {
                    AccountUtil.saveProfile(response.getJson());
                } else {
                    throw new WrappedException("Syncing /me failed, server returned " + response.getStatusCode());
                }
            }
            if (lastVersion > 0 && lastVersion < 239) {
                SmsSyncReceiver.requestCacheFlush();
            }
            if (lastVersion > 0 && lastVersion < 248) {
                Prefs.remove("mms_works");
            }
            if (lastVersion > 0 && lastVersion < 251) {
                AccountUtil.UserSettings.putLong("phonebook_uploaded_timestamp", 0L);
                PhonebookUploader.uploadPhonebook();
            }
            if (lastVersion < 253) {
                AccountUtil.UserSettings.putBoolean("mms_sync_wifi_only", true);
            }
            if (lastVersion > 0 && lastVersion < 255) {
                // Clears the incremental markers and every per-type bootstrapped flag, one key per
                // SyncType, e.g. "bootstrapped_" followed by the type's string form.
                AccountUtil.UserSettings.clearUserData("modified_after");
                for (SyncType syncType : SyncType.values()) {
                    AccountUtil.UserSettings.clearUserData(LocaleFormat.format("bootstrapped_%s", syncType));
                }
            }
        }

        // Checked after the account and migration steps, so settings changes still apply offline;
        // the exception makes handleSyncIntent schedule a retry.
        if (!NetworkUtils.isNetworkConnected()) {
            throw new WrappedException("Bailing out of sync due to lack of connectivity");
        }
        Logger.logDebug("Starting sync");
        // Order matters: local deletions, dismissals and new pushes are sent before pulling, so
        // the pull returns the server's view that already includes them. The device is then
        // registered, and texts changed during the pull are uploaded last.
        deleteLocalPushes();
        dismissPushes();
        pushPendingPushes();
        pullChanges();
        syncDevice();
        verifyInAppPurchase();
        deleteRemotePushes();
        updatePendingTexts();
        finishSync();
    }


    /**
     * Last step of the sequence in runMigrations; its body is empty, so the sequence ends after
     * updatePendingTexts.
     */
    private static void finishSync() {
    }

    /**
     * Sends a stored in-app purchase to the server's upgrade endpoint. The stored data is cleared
     * on success, on a 400 saying the subscription is invalid or expired, or when it can't be
     * parsed. Any other failure keeps it, so the next sync tries again.
     */
    private static void verifyInAppPurchase() {
        String purchaseDataString = AccountUtil.UserSettings.getString("inapp_purchase_data");
        if (!TextUtils.isEmpty(purchaseDataString)) {
            try {
                JSONObject purchaseData = new JSONObject(purchaseDataString);
                JSONObject params = new JSONObject();
                params.put("type", "android");
                params.put("subscription_id", purchaseData.getString("productId"));
                params.put("purchase_token", purchaseData.getString("purchaseToken"));
                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.upgradeUrl()).post(params);
                if (response.isSuccessful()) {
                    AccountUtil.UserSettings.putString("inapp_purchase_data", null);
                    // Schedules another sync so the account change from the upgrade is pulled from
                    // the server.
                    SyncReceiver.scheduleSync();
                    return;
                }
                // Failures other than 400 keep the stored data, so the request is repeated on the
                // next sync.
                if (response.getStatusCode() != 400) {
                    return;
                }
                try {
                    String message = response.getJson().getJSONObject("error").getString("message");
                    Logger.logError("Invalid subscription response from server: " + message);
                    boolean invalid = message.equals("Subscription is invalid");
                    if (invalid) {
                        AccountUtil.UserSettings.putString("inapp_purchase_data", null);
                        Analytics.trackEvent("invalid_pro_upgrade");
                        return;
                    }
                    // A 400 with any other message keeps the stored purchase data for the next
                    // attempt.
                    boolean expired = message.equals("Subscription is expired");
                    if (expired) {
                        AccountUtil.UserSettings.putString("inapp_purchase_data", null);
                        Analytics.trackEvent("invalid_pro_upgrade");
                    }
                } catch (JSONException e) {
                    CrashReporter.reportException(e);
                }
            } catch (JSONException e1) {
                AccountUtil.UserSettings.putString("inapp_purchase_data", null);
            }
        }
    }

    /**
     * Sends every push row with sync_state -1 to the server's bulk delete endpoint and then
     * removes the local rows. One failed request throws before any server-known row is deleted
     * locally, so they are all retried next time.
     */
    private static void deleteLocalPushes() throws JSONException {
        List<String> idens = queryPushIdens(-1);
        if (!idens.isEmpty()) {
            JSONArray array = new JSONArray();
            for (String iden : idens) {
                // Pushes that never reached the server are only deleted locally
                if (iden.contains("-")) {
                    ContentResolverHelper.deleteRows(Push.pushUri(iden), null, null);
                } else {
                    array.put(iden);
                }
            }
            JSONObject params = new JSONObject();
            params.put("idens", array);
            // The request is sent whenever at least one row has sync_state -1, including when
            // every iden contains a dash and the array is therefore empty.
            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.deletePushesUrl()).post(params);
            if (!response.isSuccessful()) {
                throw new WrappedException("Deleting pushes failed, server returned " + response.getStatusCode());
            }
            // Deletes every listed row, including the ones already removed above; deleting a row
            // that is already gone has no effect on the result.
            for (String iden : idens) {
                ContentResolverHelper.deleteRows(Push.pushUri(iden), null, null);
            }
        }
    }

    /**
     * Despite the name, this deletes texts, not pushes: each Texts row with sync_state -1 is
     * posted one at a time to the delete-text endpoint. The local row is removed on success or
     * when a 400 reports not_found.
     */
    private static void deleteRemotePushes() throws JSONException {
        Uri uri = QuatedorContract.Texts.CONTENT_URI;
        String[] projection = {"iden"};
        String string = "sync_state=?";
        String[] selectionArgs = {Integer.toString(-1)};

        try (Cursor cursor = ContentResolverHelper.queryRows(uri, projection, string, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                String iden = CursorUtil.getString(cursor, "iden");
                JSONObject params = new JSONObject();
                params.put("iden", iden);
                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.deleteTextUrl()).post(params);
                if (response.isSuccessful()) {
                    ContentResolverHelper.deleteRows(Ephemeral.uriFor(iden), null, null);
                } else {
                    // A 400 whose error code is not_found means the server has no such text, so
                    // the local row is dropped. The method still throws below, which stops the
                    // loop and leaves the remaining rows for the next sync.
                    if (response.getStatusCode() == 400) {
                        try {
                            String description = response.getJson().getJSONObject("error").getString("code");
                            if (description.equals("not_found")) {
                                ContentResolverHelper.deleteRows(Ephemeral.uriFor(iden), null, null);
                            }
                        } catch (JSONException e) {
                            CrashReporter.reportException(e);
                        }
                    }
                    // Any failed response ends the sync pass here, even after a not_found row was
                    // removed.
                    throw new WrappedException("Deleting text failed, server returned " + response.getStatusCode());
                }
            }
        }
    }

    /**
     * Uploads each Texts row with sync_state 1, for example texts that applyChanges marked after
     * sending an SMS during this same pass, and sets the row back to 0 once the server accepts it.
     */
    private static void updatePendingTexts() throws JSONException {
        Uri uri = QuatedorContract.Texts.CONTENT_URI;
        String[] projection = {"iden", "data"};
        String string = "sync_state=?";
        String[] selectionArgs = {Integer.toString(1)};

        try (Cursor cursor = ContentResolverHelper.queryRows(uri, projection, string, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                String iden = CursorUtil.getString(cursor, "iden");
                String data = CursorUtil.getString(cursor, "data");
                Ephemeral text;
                try {
                    text = new Ephemeral(new JSONObject(data));
                } catch (Exception e) {
                    ContentResolverHelper.deleteRows(Ephemeral.uriFor(iden), null, null);
                    continue;
                }
                JSONObject params = new JSONObject();
                params.put("iden", text.iden);
                params.put("data", text.data);
                // skip_delete_file is only sent when set, so the request carries no such key in
                // the default case.
                if (text.skipDeleteFile) {
                    params.put("skip_delete_file", true);
                }
                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.updateTextUrl()).post(params);
                if (response.isSuccessful()) {
                    ContentValues values = new ContentValues();
                    values.put("sync_state", 0);
                    ContentResolverHelper.updateRows(text.getUri(), values, null, null);
                } else {
                    if (response.getStatusCode() == 400) {
                        try {
                            String description = response.getJson().getJSONObject("error").getString("code");
                            if (description.equals("not_found")) {
                                ContentResolverHelper.deleteRows(Ephemeral.uriFor(iden), null, null);
                            }
                        } catch (JSONException e) {
                            CrashReporter.reportException(e);
                        }
                    }
                    // One failed update ends the pass, and the rows after it wait for the next
                    // sync.
                    throw new WrappedException("Updating text failed, server returned " + response.getStatusCode());
                }
            }
        }
    }

    /**
     * Makes sure the server holds a device record for this install whose values match the current
     * device info. No push token means the pass stops. A stored device iden that is missing from
     * SyncCache.devices logs the account out. Otherwise the device is updated, or created when
     * none is found.
     */
    private static void syncDevice() throws JSONException {
        if (TextUtils.isEmpty(PushToken.getToken())) {
            Analytics.newThrottledEvent("gcm_registration_failed", TimeUnit.HOURS.toMillis(1)).send();
            throw new WrappedException("Failed to register with GCM");
        }
        Device deviceToUpdate;
        String deviceIden = AccountUtil.getDeviceIden();
        // With no stored iden, a server device whose fingerprint carries this install's Android ID
        // is reused, so reinstalling doesn't create a second device.
        if (TextUtils.isEmpty(deviceIden)) {
            deviceToUpdate = findCurrentDevice();
        } else {
            // Looks the device up in SyncCache.devices, which the pull earlier in this pass has
            // just refreshed, so a miss means the device was deleted on the server.
            deviceToUpdate = SyncCache.devices.find(deviceIden);
            if (deviceToUpdate == null) {
                Logger.logInfo("Device not found, deleting local data");
                AccountUtil.removeAccount("device_verification_failed");
                Analytics.newEvent("device_deleted").putString("reason", "verification_failed").send();
                throw new WrappedException("Bailing out of sync, device has been deleted");
            }
        }
        JSONObject params = buildDeviceInfo();
        if (deviceToUpdate != null) {
            // device_values holds the params last sent successfully; when nothing is stored, "{}"
            // is parsed, so every key compares as empty and an update is sent.
            JSONObject deviceValues = new JSONObject(StringUtils.firstNonEmpty(AccountUtil.UserSettings.getString("device_values"), "{}"));
            if (!deviceMatches(params, deviceValues)) {
                updateDevice(deviceToUpdate, params);
            }
        } else {
            createDevice(params);
        }
    }


    /**
     * Linear scan of the cached devices; the first one whose fingerprint Android ID equals this
     * install's is returned, and devices without a fingerprint are skipped. Returns null when none
     * matches, which leads syncDevice to create a device.
     */
    private static Device findCurrentDevice() {
        String androidId = AndroidUtils.getAndroidId();
        for (Device actorDevice : SyncCache.devices.getAll()) {
            if (actorDevice.fingerprint != null) {
                if (actorDevice.fingerprint.androidId.equals(androidId)) {
                    return actorDevice;
                }
            }
        }
        return null;
    }


    /**
     * Posts the device info. On success it stores the new iden and the sent params, so the next
     * syncDevice compares against them instead of sending them again.
     */
    private static void createDevice(JSONObject params) {
        HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.createDeviceUrl()).post(params);
        if (response.isSuccessful()) {
            Logger.logDebug("Device created successfully");
            Analytics.trackEvent("device_created");
            Device device = new Device(response.getJson());
            AccountUtil.setDeviceIden(device.iden);
            AccountUtil.UserSettings.putString("device_values", params.toString());
            // Requests an SMS sync once the device exists on the server.
            SmsSyncReceiver.requestSync();
        } else {
            throw new WrappedException("Creating device failed");
        }
    }


    /**
     * Posts the new device info to this device's URL. On success the sent params become the stored
     * device_values. A 404 means the device was deleted on the server, so the local account is
     * removed and the pass stops.
     */
    private static void updateDevice(Device deviceToUpdate, JSONObject params) {
        HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.deviceUrl(deviceToUpdate.iden)).post(params);
        if (response.isSuccessful()) {
            Logger.logDebug("Device updated successfully");
            AccountUtil.setDeviceIden(deviceToUpdate.iden);
            AccountUtil.UserSettings.putString("device_values", params.toString());
            SmsSyncReceiver.requestSync();
        } else if (response.getStatusCode() == 404) {
            Logger.logInfo("Device not found, deleting local data");
            AccountUtil.removeAccount("sync_404");
            Analytics.newEvent("device_deleted").putString("reason", "sync_404").send();
            throw new WrappedException("Bailing out of sync, device has been deleted");
        } else {
            throw new WrappedException("Updating device failed");
        }
    }


    /**
     * Builds the device info sent to the server. SMS is reported only when the device is
     * SMS-capable, every SMS permission is granted and the user enabled SMS sync. MMS additionally
     * needs SmsSender.isMmsSupported.
     */
    private static JSONObject buildDeviceInfo() throws JSONException {
        boolean hasSms = AndroidUtils.isSmsCapable2() && Permissions.areAllGranted(Features.SMS_PERMISSIONS) && AccountUtil.UserSettings.getBoolean("sms_sync_enabled");
        JSONObject params = new JSONObject();
        params.put("type", "android");
        params.put("app_version", 256);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("push_token", PushToken.getToken());
        // The fingerprint is stored as a JSON string, not a nested object, so deviceMatches can
        // compare it with optString like every other key.
        params.put("fingerprint", buildFingerprint().toString());
        params.put("has_sms", hasSms);
        params.put("icon", AndroidUtils.isSw600dp() ? "tablet" : "phone");
        // Remote files are reported as enabled only when every remote-files permission is granted
        // and the user turned the setting on.
        params.put("remote_files", Permissions.areAllGranted(Features.REMOTE_FILES_PERMISSIONS) && AccountUtil.UserSettings.getBoolean("remote_files_enabled") ? Device.RemoteFilesState.ENABLED.toString() : Device.RemoteFilesState.DISABLED.toString());
        params.put("has_mms", hasSms && SmsSender.isMmsSupported());
        if (EndToEndCrypto.isEncryptionEnabled()) {
            params.put("key_fingerprint", EndToEndCrypto.getKeyFingerprint());
        } else {
            // An empty string is sent rather than leaving the key out, so turning encryption off
            // still changes key_fingerprint and triggers a device update.
            params.put("key_fingerprint", "");
        }
        return params;
    }

    /**
     * Holds only the Android ID, which findCurrentDevice later compares against the fingerprints
     * of server devices.
     */
    private static JSONObject buildFingerprint() throws JSONException {
        JSONObject fingerprint = new JSONObject();
        fingerprint.put("android_id", AndroidUtils.getAndroidId());
        return fingerprint;
    }

    /**
     * Compares the listed keys as strings and returns false at the first difference, sending a
     * throttled analytics event (at most once an hour) that names the key. Example: against the
     * default "{}", "type" compares "android" with "" and the method returns false right away.
     */
    private static boolean deviceMatches(JSONObject params, JSONObject deviceValues) {
        String[] keys = {"type", "manufacturer", "model", "push_token", "fingerprint", "has_sms", "icon", "key_fingerprint", "remote_files", "has_mms",
                "app_version"};
        for (String key : keys) {
            // optString returns "" for a missing key, so a key that is missing on both sides
            // counts as equal.
            if (!params.optString(key).equals(deviceValues.optString(key))) {
                Analytics.newThrottledEvent("device_needs_updating", TimeUnit.HOURS.toMillis(1)).putString("key", key).send();
                return false;
            }
        }
        return true;
    }


    /**
     * A 404 means the push is gone on the server, so the local row is removed. A row that was
     * deleted while the request ran keeps its sync_state -1.
     */
    private static void dismissPushes() throws JSONException {
        // Dismissals go out oldest first; a failure other than 404 throws and leaves the remaining
        // rows at sync_state 1 for the next pass.
        for (String iden : queryPushIdens(1)) {
            JSONObject params = new JSONObject();
            params.put("dismissed", true);
            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.pushUrl(iden)).post(params);
            if (response.isSuccessful()) {
                JSONObject result = response.getJson();
                ContentValues values = new ContentValues();
                values.put("modified", result.getDouble("modified"));
                values.put("data", result.toString());
                values.put("sync_state", 0);
                // The server's modified time and full JSON replace the local copy, so the row
                // matches what the next pull would return.
                ContentResolverHelper.updateRows(PushesContract.CONTENT_URI, values, "push_iden=? AND sync_state=?", new String[]{iden, Integer.toString(1)});
            } else {
                if (response.getStatusCode() == 404) {
                    ContentResolverHelper.deleteRows(Push.pushUri(iden), null, null);
                } else {
                    throw new WrappedException("Marking push dismissed failed, server returned " + response.getStatusCode());
                }
            }
        }
    }

    /**
     * Pulls server changes page by page with the stored cursor; an empty cursor means a full
     * bootstrap. Pages repeat while the response has "more" set. The new cursor is saved only
     * after the last page, so an interrupted run starts again from the old cursor, with
     * applyChanges skipping rows that aren't newer.
     */
    private static void pullChanges() throws JSONException {
        String cursor = AccountUtil.UserSettings.getString("cursor");
        // Decided once before the loop, so every page of a bootstrap is applied in bootstrap mode.
        boolean bootstrap = TextUtils.isEmpty(cursor);
        while (true) {
            JSONObject params = new JSONObject();
            if (!TextUtils.isEmpty(cursor)) {
                params.put("cursor", cursor);
            }
            Logger.logDebug("Syncing with cursor " + cursor);
            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.syncUrl()).post(params);
            if (response.isSuccessful()) {
                JSONObject result = response.getJson();
                boolean success = applyChanges(bootstrap, result);
                // The cursor returned with each page is sent back with the next request, but it
                // isn't saved until the final page.
                cursor = result.getString("cursor");
                if (!result.optBoolean("more")) {
                    // A final page without a cursor leaves nothing to resume from, so all local
                    // synced data is wiped and the sync state is reset before failing.
                    if (TextUtils.isEmpty(cursor)) {
                        ContentResolverHelper.deleteRows(QuatedorContract.EVERYTHING_URI, null, null);
                        ContentResolverHelper.deleteRows(PushesContract.CONTENT_URI, null, null);
                        SyncReceiver.resetSync();
                        throw new WrappedException("Failed to bootstrap, cursor is empty");
                    }
                    AccountUtil.UserSettings.putString("cursor", cursor);
                    if (bootstrap) {
                        Logger.logDebug(LocaleFormat.format("Bootstrapping finished, forward cursor is %s", cursor));
                        // After a bootstrap the caches are always invalidated and push listeners
                        // are told all pushes changed; an incremental run only invalidates caches
                        // when applyChanges reported a non-push change.
                        SyncCache.invalidateCaches();
                        PushesChangedReceiver.notifyPushesChanged(PushesContract.CONTENT_URI);
                    } else {
                        Logger.logDebug(LocaleFormat.format("Incremental sync finished, new cursor is %s", cursor));
                        if (success) {
                            SyncCache.invalidateCaches();
                        }
                    }
                    return;
                }
            } else if (response.getStatusCode() != 400) {
                throw new WrappedException("Incremental sync error");
            } else {
                try {
                    JSONObject error = response.getJson().getJSONObject("error");
                    String description = error.getString("code");
                    // The server rejected the cursor, so every local row is wiped, the sync state
                    // is reset and a fresh sync is scheduled, which then bootstraps because the
                    // cursor is gone.
                    if (description.equals("invalid_cursor")) {
                        Logger.logInfo("Received invalid_cursor error");
                        ContentResolverHelper.deleteRows(QuatedorContract.EVERYTHING_URI, null, null);
                        ContentResolverHelper.deleteRows(PushesContract.CONTENT_URI, null, null);
                        SyncReceiver.resetSync();
                        SyncReceiver.scheduleSync();
                        Analytics.trackEvent("invalid_cursor");
                    }
                } catch (JSONException e) {
                    CrashReporter.reportException(e);
                }
                // Every 400, including invalid_cursor, still ends this pass with an exception.
                throw new WrappedException("Incremental sync error");
            }
        }
    }

    /**
     * Applies one page of sync results to the local providers, one SyncType at a time. It returns
     * true when any non-push row was inserted, updated or deleted, which pullChanges uses to
     * decide whether to invalidate caches. It also sends texts addressed to this device and saves
     * a profile when one is present.
     */
    private static boolean applyChanges(boolean bootstrap, JSONObject result) throws JSONException {
        boolean success = false;
        // Tracks the newest modified time seen; it is only saved during a bootstrap, as the point
        // after which pushes are new.
        double notifyAfter = AccountUtil.UserSettings.getDouble("notify_after");
        List<Ephemeral> texts = new ArrayList<>();
        SyncType[] values = SyncType.values();
        int i4 = 0;
        while (true) {
            if (i4 >= values.length) {
                break;
            }
            SyncType syncType = values[i4];
            // getJSONArray throws when a page lacks a type's array, which aborts the page and the
            // pass.
            JSONArray items = result.getJSONArray(syncType.getApiName());
            int i5 = 0;
            while (i5 < items.length()) {
                JSONObject item = items.getJSONObject(i5);
                BaseObject object = parseItem(item, syncType);
                // Items that fail to parse become null in parseItem and are skipped after being
                // reported.
                if (object != null) {
                    notifyAfter = Math.max(notifyAfter, object.modified);
                    // Inactive items are deleted locally. Deleted pushes don't set success, so
                    // removing only pushes doesn't invalidate caches.
                    if (!object.active) {
                        ContentResolverHelper.deleteRows(object.getUri(), null, null);
                        if (syncType != SyncType.PUSHES) {
                            success = true;
                        }
                    } else {
                        Cursor cursor2 = null;
                        try {
                            if (syncType == SyncType.PUSHES) {
                                Push push = (Push) object;
                                // During a bootstrap, pushes are inserted without a lookup or any
                                // per-push side effects.
                                if (bootstrap) {
                                    PushesProvider.insertPush(push, item);
                                } else {
                                    // A push that isn't stored yet is new, so it is inserted,
                                    // copied to the clipboard if the user asked for that and it is
                                    // a push to self, and handed to QueryReceiver.
                                    cursor2 = ContentResolverHelper.queryRows(object.getUri(), new String[]{"modified", "needs_notification"}, null, null, null);
                                    if (!cursor2.moveToFirst()) {
                                        PushesProvider.insertPush(push, item);
                                        if (AccountUtil.UserSettings.getBoolean("automatically_copy_links_notes") && push.direction == Push.Direction.SELF) {
                                            // The copy is posted to the main handler because this
                                            // code runs on the sync thread.
                                            CyvirixApplication.mainHandler.post(() -> copyPushToClipboard(push));
                                        }
                                        QueryReceiver.requestQuery(push);
                                    } else {
                                        double lastModified = CursorUtil.getDouble(cursor2, "modified");
                                        if (object.modified > lastModified) {
                                            // A stored push that later changes keeps needing a
                                            // notification only if it already needed one and
                                            // PushesProvider.shouldNotify still agrees, so an
                                            // update never turns on a notification that was off.
                                            boolean pushMatches = CursorUtil.getBoolean(cursor2, "needs_notification") && PushesProvider.shouldNotify(push);
                                            ContentValues values2 = new ContentValues();
                                            values2.put("modified", object.modified);
                                            values2.put("data", item.toString());
                                            values2.put("needs_notification", pushMatches);
                                            ContentResolverHelper.updateRows(object.getUri(), values2, null, null);
                                        }
                                    }
                                }
                            } else if (bootstrap) {
                                QuatedorProvider.insertSyncable(object, item);
                                success = true;
                            } else {
                                cursor2 = ContentResolverHelper.queryRows(object.getUri(), new String[]{"modified"}, null, null, null);
                                if (cursor2.moveToFirst()) {
                                    double lastModified2 = CursorUtil.getDouble(cursor2, "modified");
                                    if (object.modified > lastModified2) {
                                        ContentValues values3 = new ContentValues();
                                        values3.put("modified", object.modified);
                                        values3.put("data", item.toString());
                                        ContentResolverHelper.updateRows(object.getUri(), values3, null, null);
                                    }
                                } else {
                                    QuatedorProvider.insertSyncable(object, item);
                                    // A chat or channel that is new locally gets a background
                                    // fetch of 20 pushes; a new text is collected for the sending
                                    // step below.
                                    if ((object instanceof Chat) || (object instanceof Chat2) || (object instanceof Channel) || (object instanceof Channel2)) {
                                        new FetchPushesTask((PushTarget) object, 20).executeOnThreadPool();
                                    } else if (object instanceof Ephemeral) {
                                        texts.add((Ephemeral) object);
                                    }
                                }
                                // Set for every active non-push item in incremental mode, even
                                // when the stored row was already up to date.
                                success = true;
                            }

                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                    }
                }
                i5++;
            }
            i4++;
        }
        // Queued texts are handled oldest created first, using compareModified.
        Collections.sort(texts, SyncTask::compareModified);
        // Send queued texts that target this device
        for (Ephemeral text : texts) {
            if (text.data != null) {
                try {
                    Ephemeral.SmsMessage2 message = new Ephemeral.SmsMessage2(text.data);
                    // Only texts addressed to this device that are still QUEUED are sent; every
                    // other text is left as stored.
                    if (message.targetDeviceIden.equals(AccountUtil.getDeviceIden()) && message.status == Ephemeral.SmsMessage2.DeliveryStatus.QUEUED) {
                        // Timestamp in whole seconds, one second in the past. Example: a clock of
                        // 12,345 ms gives floor(12.345) - 1 = 11.
                        double created = Math.floor((double) System.currentTimeMillis() / 1000.0d) - 1.0d;
                        // A text with a file URL goes to the picture MMS receiver by iden; the SMS
                        // path below doesn't run for it, so its row isn't updated here.
                        if (!TextUtils.isEmpty(text.fileUrl)) {
                            Intent smsIntent = new Intent(CyvirixApplication.instance, SendPictureMmsReceiver.class);
                            smsIntent.putExtra(Intent.EXTRA_TEXT, text.iden);
                            CyvirixApplication.instance.sendBroadcast(smsIntent);
                        } else {
                            try {
                                // The status records whether sending threw: any exception marks
                                // the text failed instead of stopping the loop.
                                SendSmsReceiver.sendSms(message.addresses, message.message, message.guid);
                                message.json.put("status", "sent");
                            } catch (Exception e2) {
                                message.json.put("status", "failed");
                            }
                            message.json.put("timestamp", created);
                            // With encryption on, the updated message goes back as ciphertext,
                            // with the target device iden left readable beside it.
                            if (EndToEndCrypto.isEncryptionEnabled()) {
                                JSONObject encryptedData = new JSONObject();
                                encryptedData.put("encrypted", true);
                                encryptedData.put("ciphertext", EndToEndCrypto.encrypt(message.json.toString()));
                                encryptedData.put("target_device_iden", message.targetDeviceIden);
                                text.json.put("data", encryptedData);
                            } else {
                                text.json.put("data", message.json);
                            }
                            ContentValues values4 = new ContentValues();
                            values4.put("data", text.json.toString());
                            // sync_state 1 makes updatePendingTexts upload the new status, later
                            // in this same pass, since it runs after pullChanges.
                            values4.put("sync_state", 1);
                            ContentResolverHelper.updateRows(text.getUri(), values4, null, null);
                            SyncReceiver.scheduleSync();
                        }
                    }
                } catch (Exception e3) {
                    Logger.logInfo(Log.getStackTraceString(e3));
                    String targetDeviceIden = text.data.optString("target_device_iden");
                    if (TextUtils.isEmpty(targetDeviceIden) || targetDeviceIden.equals(AccountUtil.getDeviceIden())) {
                        ContentValues values5 = new ContentValues();
                        values5.put("sync_state", -1);
                        ContentResolverHelper.updateRows(text.getUri(), values5, null, null);
                        SyncReceiver.scheduleSync();
                    }
                }
            }
        }
        // Only the first profile in the array is saved.
        if (result.has("profiles")) {
            JSONArray array = result.getJSONArray("profiles");
            if (array.length() > 0) {
                AccountUtil.saveProfile(array.getJSONObject(0));
            }
        }
        if (bootstrap) {
            AccountUtil.UserSettings.putDouble("notify_after", notifyAfter);
        }
        return success;
    }


    /**
     * Sends every push row with sync_state 2, in insertion order. Rows with a local file that has
     * no URL yet start a file upload and are skipped. Other rows are posted to the server and then
     * replaced with the server's copy, or deleted. A failure other than 400 marks the row failed
     * and ends the pass.
     */
    private static void pushPendingPushes() {
        Cursor cursor = ContentResolverHelper.queryRows(PushesContract.CONTENT_URI, new String[]{"push_iden", "data"}, "sync_state=?", new String[]{Integer.toString(2)}, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                String pushIden = CursorUtil.getString(cursor, "push_iden");
                Uri uri = Push.pushUri(pushIden);
                JSONObject data = new JSONObject();
                boolean showToast;
                try {
                    String pushData = CursorUtil.getString(cursor, "data");
                    JSONObject dataObject = new JSONObject(pushData);
                    showToast = dataObject.optBoolean("show_toast", false);
                    // A file that hasn't been uploaded yet is uploaded first
                    if (dataObject.has("file_path") && !dataObject.has("file_url")) {
                        String filePath = dataObject.getString("file_path");
                        File file = new File(filePath);
                        // A file that is missing or over the account's maximum upload size can't
                        // be uploaded, so the push is marked failed instead.
                        if (file.exists() && file.length() <= AccountUtil.getMaxUploadSize()) {
                            // The lock and the set make sure one upload is started per push URI,
                            // even when several sync passes see the row before the upload
                            // finishes.
                            synchronized (pendingUploads) {
                                if (!pendingUploads.contains(uri)) {
                                    Intent intent;
                                    // Android 12 and later start the upload through a broadcast
                                    // receiver, Android 8 and later through a foreground service,
                                    // and older versions through a plain service.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        intent = new Intent(CyvirixApplication.instance, UploadFileReceiver.class);
                                    } else {
                                        intent = new Intent(CyvirixApplication.instance, UploadFileService.class);
                                    }
                                    intent.putExtra("file_path", filePath);
                                    intent.putExtra("file_type", dataObject.optString("file_type", null));
                                    // UploadStatusReceiver gets the push URI as data and a status
                                    // of 1 for success, 0 for failure and -1 for cancel.
                                    Intent success = new Intent(CyvirixApplication.instance, UploadStatusReceiver.class);
                                    success.setData(uri);
                                    success.putExtra("status", 1);
                                    Intent failure = new Intent(CyvirixApplication.instance, UploadStatusReceiver.class);
                                    failure.setData(uri);
                                    failure.putExtra("status", 0);
                                    Intent cancel = new Intent(CyvirixApplication.instance, UploadStatusReceiver.class);
                                    cancel.setData(uri);
                                    cancel.putExtra("status", -1);
                                    intent.putExtra("success_intent", success);
                                    intent.putExtra("failure_intent", failure);
                                    intent.putExtra("cancel_intent", cancel);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        CyvirixApplication.instance.sendBroadcast(intent);
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        CyvirixApplication.instance.startForegroundService(intent);
                                    } else {
                                        CyvirixApplication.instance.startService(intent);
                                    }
                                    pendingUploads.add(uri);
                                }
                            }
                        } else {
                            markPushFailed(uri, showToast);
                        }
                        // The push isn't posted in this pass, whether the upload was just started,
                        // was already running or failed.
                        continue;
                    } else {
                        data.put("type", dataObject.optString("type"));
                        data.put("source_device_iden", AccountUtil.getDeviceIden());
                        // The local row's iden is sent as guid, so the server can tie its new push
                        // to this local row.
                        data.put("guid", dataObject.optString("iden", null));
                        data.put("device_iden", dataObject.optString("device_iden", null));
                        data.put("email", dataObject.optString("email", null));
                        data.put("channel_tag", dataObject.optString("channel_tag", null));
                        data.put("title", dataObject.optString("title", null));
                        data.put("body", dataObject.optString("body", null));
                        data.put("url", dataObject.optString("url", null));
                        data.put("file_name", dataObject.optString("file_name", null));
                        data.put("file_type", dataObject.optString("file_type", null));
                        data.put("file_url", dataObject.optString("file_url", null));
                        Prefs.remove(pushIden);
                    }
                } catch (Exception e3) {
                    Logger.logInfo("Deleting pending push, couldn't extract data");
                    ContentResolverHelper.deleteRows(uri, null, null);
                    CrashReporter.reportException(e3);
                    continue;
                }
                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.createPushUrl()).post(data);
                if (response.isSuccessful()) {
                    try {
                        // optString(..., null) passed to put removes the key in org.json, so
                        // isNull is true when the row had no channel tag. Only those pushes keep a
                        // local row, overwritten with the server's values; channel pushes are
                        // deleted locally.
                        if (data.isNull("channel_tag")) {
                            JSONObject result = response.getJson();
                            ContentValues values = PushesProvider.toContentValues(new Push(result), result);
                            ContentResolverHelper.updateRows(uri, values, null, null);
                        } else {
                            ContentResolverHelper.deleteRows(uri, null, null);
                        }
                    } catch (Exception e) {
                        Logger.logInfo("Failed updating pending push");
                        ContentResolverHelper.deleteRows(uri, null, null);
                        CrashReporter.reportException(e);
                    }
                    if (showToast) {
                        ToastHelper.showResString(R.string.toast_push_succeeded);
                    }
                } else if (response.getStatusCode() == 400) {
                    Logger.logInfo("Server returned 400 to attempted push, deleting");
                    ContentResolverHelper.deleteRows(uri, null, null);
                } else {
                    // Marks the push failed and stops the pass; pushes not yet sent stay at
                    // sync_state 2.
                    markPushFailed(uri, showToast);
                    throw new WrappedException("Push failed, server returned " + response.getStatusCode());
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Sets sync_state 4; if that update throws, the row is deleted so it can't stay in the pending
     * state. A toast is shown when the push asked for one.
     */
    private static void markPushFailed(Uri uri, boolean showToast) {
        try {
            ContentValues values = new ContentValues();
            values.put("sync_state", 4);
            ContentResolverHelper.updateRows(uri, values, null, null);
        } catch (Exception e) {
            ContentResolverHelper.deleteRows(uri, null, null);
        }
        if (showToast) {
            ToastHelper.showResString(R.string.toast_push_failed);
        }
    }


    /**
     * Returns null instead of throwing, so one malformed item doesn't abort the page; the
     * exception is still reported.
     */
    private static BaseObject parseItem(JSONObject params, SyncType syncType) {
        try {
            return syncType.parse(params);
        } catch (Exception e) {
            CrashReporter.reportException(e);
            return null;
        }
    }

    /**
     * Runs on the main thread, posted from applyChanges.
     */
    private static void copyPushToClipboard(Push push) {
        CopyService.copyText(push.getDisplayText());
    }

    /**
     * Despite the name, orders by created, ascending; the difference is cast to int.
     */
    static int compareModified(Ephemeral a, Ephemeral b) {
        return (int) (a.created - b.created);
    }

    /**
     * Stores the new backoff in the intent itself, so each retry reads the value set by the
     * previous one. From 0 the delays go 10 s, 60 s, 360 s, 2,160 s, 12,960 s, 77,760 s, then stay
     * capped at 86,400 s.
     */
    public static void scheduleRetry(Intent intent) {
        long lastBackoff = intent.getLongExtra("last_backoff", 0L);
        // Back off six times longer on each retry, between 10 seconds and one day
        long retry = Math.max(Math.min(lastBackoff * 6L, 86400000L), 10000L);
        intent.putExtra("last_backoff", retry);
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending retry is updated with
        // the new extras rather than added alongside it.
        PendingIntent pendingIntent = PendingIntents.createBroadcast(CyvirixApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = AndroidUtils.getAlarmManager();
        // RTC_WAKEUP wakes the device when the retry time comes.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retry, pendingIntent);
    }

    /**
     * Runs on the sync thread. Any exception from the sync, the phonebook upload or a missing push
     * token is reported and leads to a retry.
     */
    private static void handleSyncIntent(Intent intent, SyncReceiver.AsyncFinisher asyncFinisher) {
        // The wake lock is held for at most one minute, so the sync thread keeps running while the
        // device would otherwise sleep.
        String wakeLockId = WakeLocks.acquireWakeLock(TimeUnit.MINUTES.toMillis(1L));
        try {
            runMigrations();
            PhonebookUploader.uploadPhonebook();
            if (TextUtils.isEmpty(PushToken.getToken())) {
                throw new WrappedException("GCM registration failed");
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
            scheduleRetry(intent);
        } finally {
            asyncFinisher.finish();
            WakeLocks.releaseWakeLock(wakeLockId);
        }
    }


    /**
     * Creates the sync thread on first use, then replaces any sync that is queued but not yet
     * started with this one; a sync already running keeps going.
     */
    public static void postSync(Intent intent, SyncReceiver.AsyncFinisher asyncFinisher) {
        synchronized (SyncTask.class) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("SyncTask");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            // Only waiting callbacks are dropped, so a burst of requests leaves at most one sync
            // waiting behind the running one.
            handler.removeCallbacksAndMessages(null);
            handler.post(() -> handleSyncIntent(intent, asyncFinisher));
        }
    }

}
