/*
 * Runs a two-way sync between the local push and quatedor stores and the server. onStartCommand
 * guards runs with the class-wide running flag, records a rerun request instead of starting a
 * second run, and hands the start intent to SyncTask. performSync does the steps in order: version
 * migrations; uploading local push deletions, dismissals and pending pushes; downloading changes
 * page by page with a saved cursor; registering or updating this device; uploading a stored
 * purchase; and finally uploading text deletions and edits. Local rows carry a sync_state column
 * that marks the work each step picks up, and a failing step throws QuietException, which ends the
 * run before the later steps.
 */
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

import app.resources.ApiClient;
import app.resources.Features;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import app.analytics.Analytics;
import app.sync.SyncCache;
import app.sync.SyncType;
import app.model.push.Chat2;
import app.model.push.Chat;
import app.model.push.Device;
import app.model.push.Channel2;
import app.model.push.Ephemeral;
import app.model.push.Push;
import app.model.push.Channel;
import app.model.push.PushTarget;
import app.model.push.BaseObject;
import app.util.HttpClient;
import com.cyvirix.substruct.util.QuietException;
import app.util.NetworkUtils;
import app.util.CursorUtil;
import app.util.EndToEndCrypto;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.Prefs;
import com.cyvirix.substruct.util.L;
import app.util.Permissions;
import app.util.AccountUtil.UserSettings;
import app.util.AndroidUtils;
import app.util.LocaleFormat;
import app.util.StringUtils;
import app.util.AccountUtil;
import app.util.PendingIntents;
import app.util.ToastHelper;
import app.util.WakeLocks;
import app.messaging.PushToken;
import app.sync2.PushComparator;
import com.cyvirix.android.notifications.Notifier;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;
import com.cyvirix.android.sms.SendPictureMmsService;
import com.cyvirix.android.sms.SmsSender;
import com.cyvirix.android.sms.SmsSyncService;
import com.cyvirix.android.tasker.event.QueryReceiver;

import quatedor.QuatedorContract;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service that cannot be bound; each start either runs a sync at once or flags a rerun, and then
 * stops itself.
 */
public final class SyncService extends Service {
    /** The URIs of the pushes that are currently being uploaded. */
    public static final HashSet<Uri> uploadingUris = new HashSet<Uri>();

    /**
     * Set under the SyncService class lock in onStartCommand. While it is true, further starts
     * only record a rerun request. clearRunning resets it.
     */
    static boolean running;
    /**
     * Set by onStartCommand when a start arrives while a sync is already running;
     * clearRerunRequested resets it.
     */
    static boolean rerunRequested;

    // Clears the flag set when a sync was requested while one was already running.
    static boolean clearRerunRequested() {
        rerunRequested = false;
        // The result is the constant false, not the previous value of the flag.
        return false;
    }

    // Clears the flag marking a sync as running.
    static boolean clearRunning() {
        running = false;
        // The result is the constant false, not the previous value of the flag.
        return false;
    }

    /**
     * Returning null makes bind requests fail; scheduleSync starts the service with startService
     * instead.
     */
    @Override public final IBinder onBind(final Intent intent) {
        return null;
    }

    @Override public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The class lock makes the check and the set of running one atomic step, so two concurrent
        // starts cannot both see it false.
        synchronized (SyncService.class) {
            if (!running) {
                running = true;
                // The lock is held until runSync returns, so a concurrent start waits and then
                // only sets rerunRequested.
                runSync(intent);
            } else {
                rerunRequested = true;
            }
        }
        // The service stops after every start, and START_NOT_STICKY means the system does not
        // recreate it if it is killed; another run needs a new start such as scheduleSync.
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Wraps the start intent in a SyncTask and calls its run method directly.
     */
    static void runSync(final Intent intent) {
        new SyncTask(intent).run();
    }

    /**
     * Uploads local push deletions, meaning rows at sync_state -1, oldest created first. Idens
     * containing a dash are removed locally and never sent; all the others go to the server in one
     * request as an "idens" array. Rows are deleted locally only after that request succeeds, so
     * on failure they stay at -1 and are tried again on the next run. With no such rows nothing is
     * sent.
     */
    static void deletePushes() throws IOException, JSONException {
        List<String> idens = getPushIdens(-1);

        if (!idens.isEmpty()) {
            JSONArray jsonIdens = new JSONArray();

            for (String iden : idens) {
                // For example, iden "a-b" is deleted here right away, while "abc" is added to the
                // request.
                if (iden.contains("-")) {
                    ContentResolverHelper.deleteRows(Push.pushUri(iden), null, null);
                } else {
                    jsonIdens.put(iden);
                }
            }

            JSONObject json = new JSONObject();
            json.put("idens", jsonIdens);

            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.deletePushesUrl()).post(json);
            if (!response.isSuccessful()) {
                throw new QuietException("Deleting pushes failed, server returned " + response.getStatusCode());
            }

            // This loop covers every iden, including dash idens already removed above.
            for (String iden : idens) {
                ContentResolverHelper.deleteRows(Push.pushUri(iden), null, null);
            }
        }
    }

    /**
     * Uploads dismissals for rows at sync_state 1, with one POST per push, oldest first. On
     * success the row takes the server's modified time and full JSON and goes back to state 0. A
     * 404 drops the local row. Any other status throws and leaves the remaining rows for a later
     * run.
     */
    static void dismissPushes() throws IOException, JSONException {
        for (String iden : getPushIdens(1)) {
            JSONObject json = new JSONObject();
            json.put("dismissed", true);

            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.pushUrl(iden)).post(json);
            if (response.isSuccessful()) {
                json = response.getJson();

                ContentValues values = new ContentValues();
                // getDouble throws JSONException if the response has no modified field, and that
                // exception leaves the method.
                values.put("modified", json.getDouble("modified"));
                values.put("data", json.toString());
                values.put("sync_state", 0);

                ContentResolverHelper.updateRows(Push.pushUri(iden), values, null, null);
            } else if (response.getStatusCode() == 404) {
                ContentResolverHelper.deleteRows(Push.pushUri(iden), null, null);
            } else {
                throw new QuietException("Marking push dismissed failed, server returned " + response.getStatusCode());
            }
        }
    }

    /**
     * Sends rows at sync_state 2 in insertion order (_id ascending). A row with a local file_path
     * but no file_url is handed to UploadFileService instead of being posted, and it stays at
     * state 2 here. Other rows are posted to the create-push endpoint. A failure other than 400
     * marks the row failed and throws, which stops the loop; a 400 drops only that row and the
     * loop goes on.
     */
    static void pushPendingPushes() throws IOException {
        Cursor cursor = null;
        try {
            cursor = ContentResolverHelper.queryRows(PushesContract.CONTENT_URI, new String[] { "push_iden", "data" },
                    "sync_state=?", new String[] { Integer.toString(2) }, "_id ASC");

            while (cursor.moveToNext()) {
                String iden = CursorUtil.getString(cursor, "push_iden");
                Uri uri = Push.pushUri(iden);
                JSONObject json = new JSONObject();

                JSONObject data;
                boolean showToast;

                try {
                    data = new JSONObject(CursorUtil.getString(cursor, "data"));

                    showToast = data.optBoolean("show_toast", false);

                    if (data.has("file_path") && !data.has("file_url")) {
                        String filePath = data.getString("file_path");
                        File file = new File(filePath);
                        // A missing file, or one larger than the account's upload limit, marks the
                        // push failed (state 4) instead of uploading it.
                        if (file.exists() && file.length() <= AccountUtil.getMaxUploadSize()) {
                            // uploadingUris is guarded by its own monitor. Checking and adding
                            // under that lock stops this method from starting a second upload for
                            // a row already in the set.
                            synchronized (uploadingUris) {
                                if (!uploadingUris.contains(uri)) {
                                    Intent serviceIntent = new Intent(CyvirixApplication.instance, UploadFileService.class);
                                    serviceIntent.putExtra("file_path", filePath);
                                    serviceIntent.putExtra("file_type", data.optString("file_type", null));

                                    // The three callback intents differ only in status: 1 for
                                    // success, 0 for failure and -1 for cancel. Each carries the
                                    // push URI as its data.
                                    Intent successIntent = new Intent(CyvirixApplication.instance, UploadStatusService.class);
                                    successIntent.setData(uri);
                                    successIntent.putExtra("status", 1);
                                    Intent failureIntent = new Intent(CyvirixApplication.instance, UploadStatusService.class);
                                    failureIntent.setData(uri);
                                    failureIntent.putExtra("status", 0);
                                    Intent cancelIntent = new Intent(CyvirixApplication.instance, UploadStatusService.class);
                                    cancelIntent.setData(uri);
                                    cancelIntent.putExtra("status", -1);
                                    serviceIntent.putExtra("success_intent", successIntent);
                                    serviceIntent.putExtra("failure_intent", failureIntent);
                                    serviceIntent.putExtra("cancel_intent", cancelIntent);

                                    CyvirixApplication.instance.startService(serviceIntent);
                                    // The URI is added only after startService returns without
                                    // throwing.
                                    uploadingUris.add(uri);
                                }
                            }
                        } else {
                            markPushFailed(uri, showToast);
                        }
                        // The HTTP post is skipped for this row whether an upload was just
                        // started, was already running, or the push was marked failed.
                        continue;
                    } else {
                        json.put("type",               data.optString("type"));
                        json.put("source_device_iden", AccountUtil.getDeviceIden());
                        // The local iden goes out as guid. optString with a null fallback gives
                        // null for an absent key, and org.json's put with a null value removes the
                        // key, so absent fields are left out of the request.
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

                        // Drops the preference stored under this push's iden before the request is
                        // sent.
                        Prefs.remove(iden);
                    }
                } catch (Exception e) {
                    L.warn("Deleting pending push, couldn't extract data");
                    ContentResolverHelper.deleteRows(uri, null, null);
                    CrashReporter.reportException(e);
                    continue;
                }

                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.createPushUrl()).post(json);
                if (response.isSuccessful()) {
                    try {
                        // isNull is true when channel_tag was left out above; that row is replaced
                        // with the server's copy. A row that had a channel_tag is deleted instead.
                        if (json.isNull("channel_tag")) {
                            json = response.getJson();
                            ContentResolverHelper.updateRows(uri, PushesProvider.toContentValues(new Push(json), json), null, null);
                        } else {
                            ContentResolverHelper.deleteRows(uri, null, null);
                        }
                    } catch (Exception e) {
                        L.warn("Failed updating pending push");
                        ContentResolverHelper.deleteRows(uri, null, null);
                        CrashReporter.reportException(e);
                    }

                    if (showToast) {
                        ToastHelper.showResString(R.string.toast_push_succeeded);
                    }
                    continue;
                }

                // Any status other than 400, such as 500, marks the row failed and aborts the rest
                // of the queue for this run.
                if (response.getStatusCode() != 400) {
                    markPushFailed(uri, showToast);

                    throw new QuietException("Push failed, server returned " + response.getStatusCode());
                }

                L.warn("Server returned 400 to attempted push, deleting");
                ContentResolverHelper.deleteRows(uri, null, null);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Collects push_iden values for rows in the given sync_state, oldest created first. It returns
     * an empty list when no rows match, and the cursor is closed in finally even if reading
     * throws.
     */
    private static List<String> getPushIdens(int state) {
        List<String> idens = new ArrayList<String>();

        Cursor cursor = null;
        try {
            cursor = ContentResolverHelper.queryRows(PushesContract.CONTENT_URI, new String[] { "push_iden" },
                    "sync_state=?", new String[] { Integer.toString(state) }, "created ASC");

            while (cursor.moveToNext()) {
                idens.add(CursorUtil.getString(cursor, "push_iden"));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return idens;
    }

    /**
     * Moves a row to sync_state 4, a state that none of the upload queries in this class select,
     * so the row is not sent again by them. If the update throws, the row is deleted instead. The
     * failure toast is shown in either case when showToast is true.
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
     * Uploads text deletions, sending each Texts row at sync_state -1 alone and in no set order.
     * Success removes the local row. A 400 whose error code is not_found also removes the row, but
     * that path still throws like every other failure. The throw ends the loop, and later rows
     * wait for the next run.
     */
    static void deleteQuatedor() throws IOException, JSONException {
        Cursor cursor = null;
        try {
            cursor = ContentResolverHelper.queryRows(QuatedorContract.Texts.CONTENT_URI, new String[] { "iden" },
                    "sync_state=?", new String[] { Integer.toString(-1) }, null);

            while (cursor.moveToNext()) {
                String iden = CursorUtil.getString(cursor, "iden");

                JSONObject json = new JSONObject();
                json.put("iden", iden);

                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.deleteTextUrl()).post(json);

                if (response.isSuccessful()) {
                    ContentResolverHelper.deleteRows(Uri.withAppendedPath(QuatedorContract.Texts.CONTENT_URI, iden), null, null);
                    continue;
                }

                // A malformed error body is ignored, and the exception below is still thrown.
                if (response.getStatusCode() == 400) {
                    try {
                        JSONObject error = response.getJson().getJSONObject("error");
                        if (error.getString("code").equals("not_found")) {
                            ContentResolverHelper.deleteRows(Uri.withAppendedPath(QuatedorContract.Texts.CONTENT_URI, iden), null, null);
                        }
                    } catch (JSONException e) {
                        // Ignored.
                    }
                }
                throw new QuietException("Deleting text failed, server returned " + response.getStatusCode());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Uploads edited texts at sync_state 1. A row whose data cannot be parsed into an Ephemeral is
     * deleted and skipped. The request carries iden and data, plus skip_delete_file only when it
     * is set. Success returns the row to state 0 through record.getUri(). Failures follow the same
     * not_found and throw pattern as deleteQuatedor.
     */
    static void updateQuatedor() throws IOException, JSONException {
        Cursor cursor = null;
        try {
            cursor = ContentResolverHelper.queryRows(QuatedorContract.Texts.CONTENT_URI, new String[] { "iden", "data" },
                    "sync_state=?", new String[] { Integer.toString(1) }, null);

            while (cursor.moveToNext()) {
                String iden = CursorUtil.getString(cursor, "iden");
                String unparsedRecord = CursorUtil.getString(cursor, "data");

                Ephemeral record;
                try {
                    record = new Ephemeral(new JSONObject(unparsedRecord));
                } catch (Exception e) {
                    ContentResolverHelper.deleteRows(Uri.withAppendedPath(QuatedorContract.Texts.CONTENT_URI, iden), null, null);
                    continue;
                }

                JSONObject json = new JSONObject();
                json.put("iden", record.iden);
                json.put("data", record.data);
                if (record.skipDeleteFile) {
                    json.put("skip_delete_file", true);
                }

                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.updateTextUrl()).post(json);

                if (response.isSuccessful()) {
                    ContentValues values = new ContentValues();
                    values.put("sync_state", 0);
                    ContentResolverHelper.updateRows(record.getUri(), values, null, null);
                    continue;
                }

                if (response.getStatusCode() == 400) {
                    try {
                        JSONObject error = response.getJson().getJSONObject("error");
                        if (error.getString("code").equals("not_found")) {
                            ContentResolverHelper.deleteRows(Uri.withAppendedPath(QuatedorContract.Texts.CONTENT_URI, iden), null, null);
                        }
                    } catch (JSONException e) {
                        // Ignored.
                    }
                }
                throw new QuietException("Updating text failed, server returned " + response.getStatusCode());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Pulls server changes page by page. An empty saved cursor means a bootstrap: the first
     * request carries no cursor. Each response supplies the next cursor, and while "more" is true
     * the loop asks again with it. The cursor is saved only after the last page, so a failure
     * partway through makes the next run start again from the previously saved cursor.
     */
    static void incrementalSync() throws IOException, JSONException {
        String cursor = UserSettings.getString("cursor");
        // This value is fixed for the whole loop, so the later pages of a bootstrap are still
        // processed as bootstrap even though cursor is no longer empty.
        boolean isBootstrapping = TextUtils.isEmpty(cursor);
        while (true) {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(cursor)) {
                json.put("cursor", cursor);
            }

            L.info("Syncing with cursor " + cursor);

            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.syncUrl()).post(json);
            if (response.isSuccessful()) {
                json = response.getJson();

                boolean anyNewQuatedor = processSync(isBootstrapping, json);

                // getString throws JSONException if the response has no cursor, which aborts the
                // sync before anything is saved.
                cursor = json.getString("cursor");

                if (json.optBoolean("more")) continue;

                // An empty final cursor cannot be resumed from, so local data is wiped and
                // resetSync schedules a fresh bootstrap before this run fails.
                if (TextUtils.isEmpty(cursor)) {
                    ContentResolverHelper.deleteRows(QuatedorContract.EVERYTHING_URI, null, null);
                    ContentResolverHelper.deleteRows(PushesContract.CONTENT_URI, null, null);
                    resetSync();
                    throw new QuietException("Failed to bootstrap, cursor is empty");
                }

                UserSettings.putString("cursor", cursor);
                // After a bootstrap the caches are always refreshed and the whole pushes URI is
                // passed to PushesChangedService. After an incremental run the caches are
                // refreshed only if processSync reported a non-push change.
                if (isBootstrapping) {
                    L.info(LocaleFormat.format("Bootstrapping finished, forward cursor is %s", cursor));
                    SyncCache.invalidateCaches();
                    PushesChangedService.handlePushesUri(PushesContract.CONTENT_URI);
                } else {
                    L.info(LocaleFormat.format("Incremental sync finished, new cursor is %s", cursor));
                    if (anyNewQuatedor) {
                        SyncCache.invalidateCaches();
                    }
                }

                return;
            }

            // Any other status, or a 400 with a different code, only ends the run through the
            // exception below.
            if (response.getStatusCode() == 400) {
                try {
                    String error = response.getJson().getJSONObject("error").getString("code");
                    // invalid_cursor wipes local quatedor and pushes and resets, which schedules
                    // a new bootstrap. The exception below is still thrown.
                    if (error.equals("invalid_cursor")) {
                        L.warn("Received invalid_cursor error");
                        ContentResolverHelper.deleteRows(QuatedorContract.EVERYTHING_URI, null, null);
                        ContentResolverHelper.deleteRows(PushesContract.CONTENT_URI, null, null);
                        resetSync();
                        Analytics.trackEvent("invalid_cursor");
                    }
                } catch (JSONException e) {
                    // Ignored.
                }
            }
            throw new QuietException("Incremental sync error");
        }
    }

    /**
     * Applies one sync page and returns whether the page held any non-push item, active or
     * deleted. It reads an array for each SyncType by its API name, and getJSONArray throws if one
     * is missing. notifyAfter is raised to the largest modified time seen but is saved only on
     * bootstrap. New Ephemeral records are gathered, and after all types are stored, those that
     * are queued SMS for this device are sent.
     */
    private static boolean processSync(boolean bootstrap, JSONObject json) throws JSONException {
        double notifyAfter = UserSettings.getDouble("notify_after");
        boolean anyNewQuatedor = false;
        ArrayList<Ephemeral> scheduledPushes = new ArrayList<Ephemeral>();
        for (SyncType type : SyncType.values()) {
            JSONArray items = json.getJSONArray(type.getApiName());

            for (int i = 0; i < items.length(); i++) {
                JSONObject pushJson = items.getJSONObject(i);
                // Items that fail to parse come back as null and are skipped; they do not affect
                // notifyAfter.
                BaseObject syncable = parseSyncable(pushJson, type);
                if (syncable == null) continue;
                // For example, a stored value of 100.0 and items modified at 120.5 and 90.0 leave
                // notifyAfter at 120.5.
                notifyAfter = Math.max(notifyAfter, syncable.modified);

                // An inactive item deletes its local row, whatever state that row is in.
                if (!syncable.active) {
                    ContentResolverHelper.deleteRows(syncable.getUri(), null, null);
                    // A deleted non-push item still counts as a change, so SyncCache is
                    // refreshed.
                    if (type != SyncType.PUSHES) anyNewQuatedor = true;
                    continue;
                }

                Cursor cursor = null;
                try {
                    if (type == SyncType.PUSHES) {
                        Push push = (Push)syncable;
                        // During a bootstrap, rows are inserted without checking for an existing
                        // row. No copy, query or notification steps run.
                        if (bootstrap) {
                            PushesProvider.insertPush(push, pushJson);
                        } else {
                            cursor = ContentResolverHelper.queryRows(syncable.getUri(), new String[]{"modified", "needs_notification"}, null, null, null);
                            if (cursor.moveToFirst()) {
                                double modified = CursorUtil.getDouble(cursor, "modified");
                                // Only a strictly newer modified time replaces the row; a server
                                // copy that is equal or older leaves the row untouched.
                                if (syncable.modified > modified) {
                                    boolean needsNotification = cursor.getInt(cursor.getColumnIndexOrThrow("needs_notification")) == 1;
                                    // needs_notification stays 1 only if it was already 1 and
                                    // shouldNotify still agrees, so an update never turns it on.
                                    needsNotification = needsNotification && PushesProvider.shouldNotify(push);
                                    ContentValues values = new ContentValues();
                                    values.put("modified", syncable.modified);
                                    values.put("data", pushJson.toString());
                                    values.put("needs_notification", needsNotification);
                                    ContentResolverHelper.updateRows(syncable.getUri(), values, null, null);
                                }
                            } else {
                                // A push not yet stored locally is inserted. If
                                // automatically_copy_links_notes is on, a self-directed push has
                                // its text copied. QueryReceiver is asked to query for every new
                                // push.
                                PushesProvider.insertPush(push, pushJson);
                                if (UserSettings.getBoolean("automatically_copy_links_notes") && push.direction == Push.Direction.SELF) {
                                    CopyService.copyText(push.getDisplayText());
                                }
                                QueryReceiver.requestQuery(push);
                            }
                        }
                    } else {
                        if (bootstrap) {
                            QuatedorProvider.insertSyncable(syncable, pushJson);
                        } else {
                            cursor = ContentResolverHelper.queryRows(syncable.getUri(), new String[]{"modified"}, null, null, null);
                            if (cursor.moveToFirst()) {
                                double modified = CursorUtil.getDouble(cursor, "modified");
                                if (syncable.modified > modified) {
                                    ContentValues values = new ContentValues();
                                    values.put("modified", syncable.modified);
                                    values.put("data", pushJson.toString());
                                    ContentResolverHelper.updateRows(syncable.getUri(), values, null, null);
                                }
                            } else {
                                QuatedorProvider.insertSyncable(syncable, pushJson);
                                // New chats and channels load up to 20 pushes. New Ephemeral
                                // records are queued for the send loop below, so that loop only
                                // sees records that are new in an incremental sync.
                                if (syncable instanceof Chat || syncable instanceof Chat2 || syncable instanceof Channel || syncable instanceof Channel2) {
                                    MorePushesService.loadMorePushesWithLimit((PushTarget)syncable, 20);
                                } else if(syncable instanceof Ephemeral) {
                                    scheduledPushes.add((Ephemeral)syncable);
                                }
                            }
                        }
                        // Set for every active non-push item, even one whose modified time was not
                        // newer.
                        anyNewQuatedor = true;
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }
        // Scheduled records are handled in the order PushComparator defines, after every
        // type has been stored.
        Collections.sort(scheduledPushes, new PushComparator());
        for (Ephemeral scheduledPush : scheduledPushes) {
            // Records without data are skipped.
            if (scheduledPush.data == null) continue;
            try {
                Ephemeral.SmsMessage2 info = new Ephemeral.SmsMessage2(scheduledPush.data);
                // Only records that target this device and are still QUEUED are sent; the others
                // are left unchanged.
                if (!info.targetDeviceIden.equals(AccountUtil.getDeviceIden())) continue;
                if (info.status != Ephemeral.SmsMessage2.DeliveryStatus.QUEUED) continue;
                // This is seconds since the epoch, rounded down, minus one. For 12345678 ms it
                // gives floor(12345.678) - 1 = 12344.
                double timestamp = Math.floor(System.currentTimeMillis()/1000.0) - 1;
                if (TextUtils.isEmpty(scheduledPush.fileUrl)) {
                    try {
                        // More than one address goes out as MMS and exactly one as SMS. An empty
                        // address list throws inside this try and is recorded as failed.
                        if (info.addresses.size() > 1) {
                            SmsSender.sendMms(info.addresses, info.message, null, info.guid);
                        } else {
                            SmsSender.sendSms(info.addresses.get(0), info.message, info.guid);
                        }
                        info.json.put("status", "sent");
                    } catch (Exception e) {
                        info.json.put("status", "failed");
                    }
                    info.json.put("timestamp", timestamp);
                    // With encryption on, the updated message is encrypted, and data holds only
                    // the ciphertext and the target device iden. Otherwise the plain message JSON
                    // replaces data.
                    if (EndToEndCrypto.isEncryptionEnabled()) {
                        JSONObject encrypted = new JSONObject();
                        encrypted.put("encrypted", true);
                        encrypted.put("ciphertext", EndToEndCrypto.encrypt(info.json.toString()));
                        encrypted.put("target_device_iden", info.targetDeviceIden);
                        scheduledPush.json.put("data", encrypted);
                    } else {
                        scheduledPush.json.put("data", info.json);
                    }

                    // The record's data is overwritten locally whether the send succeeded or
                    // failed.
                    ContentValues values = new ContentValues();
                    values.put("data", scheduledPush.json.toString());
                    // State 1 makes updateQuatedor upload this record, and scheduleSync below
                    // starts another run to do it.
                    values.put("sync_state", 1);
                    ContentResolverHelper.updateRows(scheduledPush.getUri(), values, null, null);

                    SyncService.scheduleSync();
                } else {
                    // Records with a file URL are passed to SendPictureMmsService by iden instead
                    // of being sent here.
                    SendPictureMmsService.sendPicture(scheduledPush.iden);
                }
            } catch (Exception e) {
                L.warn(Log.getStackTraceString(e));
                String targetDevice = scheduledPush.data.optString("target_device_iden");
                if (TextUtils.isEmpty(targetDevice) || targetDevice.equals(AccountUtil.getDeviceIden())) {
                    ContentValues values = new ContentValues();
                    values.put("sync_state", -1);
                    ContentResolverHelper.updateRows(scheduledPush.getUri(), values, null, null);
                    SyncService.scheduleSync();
                }
            }
        }

        // Only the first entry of a non-empty profiles array is saved.
        if (json.has("profiles")) {
            JSONArray profiles = json.getJSONArray("profiles");
            if (profiles.length() > 0) {
                AccountUtil.saveProfile(profiles.getJSONObject(0));
            }
        }

        // On incremental pages the computed maximum is discarded and notify_after is not changed.
        if (bootstrap) {
            UserSettings.putDouble("notify_after", notifyAfter);
        }

        return anyNewQuatedor;
    }

    /**
     * Returns null when SyncType.parse throws, after reporting the exception, so one bad item does
     * not abort the page.
     */
    private static BaseObject parseSyncable(JSONObject json, SyncType type) {
        BaseObject syncable = null;
        try {
            syncable = type.parse(json);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        return syncable;
    }

    /**
     * Finds a cached device whose fingerprint androidId equals this install's Android ID. Devices
     * without a fingerprint are skipped, and the method returns null if none match. performSync
     * uses it when no device iden is stored, and a match is then updated rather than a new device
     * being created.
     */
    static Device findThisDevice() {
        String androidId = AndroidUtils.getAndroidId();
        for (Device device : SyncCache.devices.getAll()) {
            if (device.fingerprint == null) continue;
            if (device.fingerprint.androidId.equals(androidId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Compares eleven device fields as strings, with a missing key read as an empty string, so a
     * field absent on both sides counts as equal. At the first mismatch it sends a throttled
     * device_needs_updating event with a one-hour window that names the key, and returns false.
     */
    private static boolean sameDeviceValues(JSONObject a, JSONObject b) {
        String[] checkKeys = new String[] { "type", "manufacturer",
                "model", "push_token", "fingerprint", "has_sms",
                "icon", "key_fingerprint", "remote_files", "has_mms", "app_version" };
        for (String key : checkKeys) {
            if (!a.optString(key).equals(b.optString(key))) {
                long hour = 60*60*1000;
                Analytics.send(Analytics.newThrottledEvent("device_needs_updating", hour).put("key", key));
                return false;
            }
        }
        return true;
    }

    /**
     * True only when logged in with a saved sync cursor, meaning incrementalSync has finished a
     * bootstrap.
     */
    public static boolean isBootstrapped() {
        return AccountUtil.isLoggedIn() && !TextUtils.isEmpty(UserSettings.getString("cursor"));
    }

    /**
     * Returns at once when logged out. Otherwise it passes an empty list to Notifier.sync, clears
     * cursor and cursors, sets notify_after to 0, clears the sync caches, and schedules a run.
     * With no cursor, that run's incrementalSync bootstraps from scratch.
     */
    public static void resetSync() {
        if (!AccountUtil.isLoggedIn()) return;
        Notifier.sync(new ArrayList());
        UserSettings.clearUserData("cursor");
        UserSettings.clearUserData("cursors");
        UserSettings.putDouble("notify_after", 0.0);
        SyncCache.clearCaches();
        scheduleSync();
    }

    /**
     * Multiplies the previous backoff by 6 and clamps it between 10 seconds and one day. Starting
     * from no extra, the delays run 10000, 60000, 360000, 2160000, 12960000 and 77760000 ms, and
     * then stay at 86400000. The new value is written back into the intent so the next call grows
     * from it.
     */
    public static void scheduleRetry(final Intent intent) {
        long timeout = intent.getLongExtra("last_backoff", 0) * 6;
        timeout = Math.max(Math.min(timeout, 1000 * 60 * 60 * 24 * 1), 10000);
        intent.putExtra("last_backoff", timeout);
        // Passes request code 0 and FLAG_UPDATE_CURRENT, so the intent's updated last_backoff
        // extra goes into the PendingIntent that the alarm fires.
        PendingIntent pendingIntent = PendingIntents.createService(CyvirixApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AndroidUtils.getAlarmManager().set(AlarmManager.RTC_WAKEUP, timeout + System.currentTimeMillis(), pendingIntent);
    }

    /**
     * Calls WakeLocks.acquire(500) and then starts SyncService. When a run is already in progress,
     * the start only sets rerunRequested.
     */
    public static synchronized void scheduleSync() {
        WakeLocks.acquire(500);
        CyvirixApplication.instance.startService(new Intent(CyvirixApplication.instance, SyncService.class));
    }

    /**
     * Runs one full sync in a fixed order. An exception from any step ends the run before the
     * steps after it. Being logged out returns quietly without an exception, while having no
     * connectivity throws.
     */
    static void performSync() throws IOException, JSONException {
        QuatedorProvider.verify();
        PushesProvider.verify();

        if (!AccountUtil.isLoggedIn()) {
            L.error("Unable to sync, not logged in");
            return;
        }

        // When the stored version differs from the installed versionCode, the new code is saved
        // first, and an upgrade step runs for each threshold the old version is below. Steps
        // guarded by lastVersion > 0 are skipped when the stored value is 0 or less; the 227 and
        // 253 steps run even then. Upgrading from 240, for example, runs the 244, 248, 251, 253
        // and 255 steps. Because the version is saved first, a step that throws is not repeated on
        // a later run.
        int lastVersion = Prefs.getIntValue("last_version");
        if (lastVersion != com.cyvirix.substruct.util.AndroidUtils.getPackageInfo2().versionCode) {
            Prefs.putInt("last_version", com.cyvirix.substruct.util.AndroidUtils.getPackageInfo2().versionCode);
            if (lastVersion < 227) {
                UserSettings.putBoolean("mirroring_skip_silent", true);
            }
            if (lastVersion > 0 && lastVersion < 244) {
                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.meUrl()).get();
                if (!response.isSuccessful()) {
                    throw new QuietException("Syncing /me failed, server returned " + response.getStatusCode());
                }
                AccountUtil.saveProfile(response.getJson());
            }
            if (lastVersion > 0 && lastVersion < 239) {
                SmsSyncService.requestFullSync();
            }
            if (lastVersion > 0 && lastVersion < 248) {
                Prefs.remove("mms_works");
            }
            if (lastVersion > 0 && lastVersion < 251) {
                UserSettings.putLong("phonebook_uploaded_timestamp", 0L);
                UploadPhonebookService.start();
            }
            if (lastVersion < 253) {
                UserSettings.putBoolean("mms_sync_wifi_only", true);
            }
            if (lastVersion > 0 && lastVersion < 255) {
                UserSettings.clearUserData("modified_after");
                for (SyncType type : SyncType.values()) {
                    UserSettings.clearUserData(LocaleFormat.format("bootstrapped_%s", type));
                }
            }
        }

        if (!NetworkUtils.isNetworkConnected()) {
            throw new QuietException("Bailing out of sync due to lack of connectivity");
        }

        L.info("Starting sync");
        // The uploads run before incrementalSync, and a throw from any of them skips the download
        // and everything after it.
        deletePushes();
        dismissPushes();
        pushPendingPushes();
        incrementalSync();

        // A missing push token ends the run after the download and before any device registration,
        // and sends a throttled analytics event.
        if (TextUtils.isEmpty(PushToken.getToken())) {
            Analytics.send(Analytics.newThrottledEvent("gcm_registration_failed", 3600000L));
            throw new QuietException("Failed to register with GCM");
        }

        String deviceIden = AccountUtil.getDeviceIden();
        Device device;
        // With no stored iden, the device is looked up by Android ID and may be null, which leads
        // to creation below. With a stored iden that the device cache does not contain, the
        // account is removed and the run ends.
        if (TextUtils.isEmpty(deviceIden)) {
            device = findThisDevice();
        } else {
            device = SyncCache.devices.find(deviceIden);
            if (device == null) {
                L.warn("Device not found, deleting local data");
                AccountUtil.removeAccount("device_verification_failed");
                Analytics.send(Analytics.newThrottledEvent("device_deleted", 0L).put("reason", "verification_failed"));
                throw new QuietException("Bailing out of sync, device has been deleted");
            }
        }

        // hasSms needs SMS capability, all SMS permissions and the sms_sync_enabled setting;
        // has_mms also needs MMS support.
        boolean hasSms = AndroidUtils.isSmsCapable2() && Permissions.areAllGranted(Features.SMS_PERMISSIONS)
                && UserSettings.getBoolean("sms_sync_enabled");

        // These are the keys that sameDeviceValues checks. fingerprint is stored as a JSON string,
        // not a nested object, and key_fingerprint is empty when encryption is off.
        JSONObject json = new JSONObject();
        json.put("type", "android");
        json.put("app_version", 256);
        json.put("manufacturer", Build.MANUFACTURER);
        json.put("model", Build.MODEL);
        json.put("push_token", PushToken.getToken());
        JSONObject fingerprint = new JSONObject();
        fingerprint.put("android_id", AndroidUtils.getAndroidId());
        json.put("fingerprint", fingerprint.toString());
        json.put("has_sms", hasSms);
        json.put("icon", AndroidUtils.isSw600dp() ? "tablet" : "phone");
        json.put("remote_files",
                Permissions.areAllGranted(Features.REMOTE_FILES_PERMISSIONS) && UserSettings.getBoolean("remote_files_enabled")
                ? Device.RemoteFilesState.ENABLED.toString() : Device.RemoteFilesState.DISABLED.toString());
        json.put("has_mms", hasSms && SmsSender.isMmsSupported());
        if (EndToEndCrypto.isEncryptionEnabled()) {
            json.put("key_fingerprint", EndToEndCrypto.getKeyFingerprint());
        } else {
            json.put("key_fingerprint", "");
        }

        if (device != null) {
            // The device is posted only when some field differs from the last values that were
            // uploaded successfully (device_values, or {} when none are stored), so a run with no
            // changes makes no request.
            if (!sameDeviceValues(json, new JSONObject(StringUtils.firstNonEmpty(new CharSequence[] { UserSettings.getString("device_values"), "{}" })))) {
                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.deviceUrl(device.iden)).post(json);
                if (!response.isSuccessful()) {
                    // A 404 removes the local account data; any other failure only ends the run.
                    if (response.getStatusCode() == 404) {
                        L.warn("Device not found, deleting local data");
                        AccountUtil.removeAccount("sync_404");
                        Analytics.send(Analytics.newThrottledEvent("device_deleted", 0L).put("reason", "sync_404"));
                        throw new QuietException("Bailing out of sync, device has been deleted");
                    }
                    throw new QuietException("Updating device failed");
                }
                L.info("Device updated successfully, " + PushToken.getToken());
                // Storing the iden and the posted values after success lets the next run skip an
                // identical update. An SMS sync is then requested.
                AccountUtil.setDeviceIden(device.iden);
                UserSettings.putString("device_values", json.toString());
                SmsSyncService.requestSync();
            }
        } else {
            // With no matching device, a new one is created and the iden from the response is
            // stored.
            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.createDeviceUrl()).post(json);
            if (!response.isSuccessful()) {
                throw new QuietException("Creating device failed");
            }
            L.info("Device created successfully, " + PushToken.getToken());
            Analytics.trackEvent("device_created");
            AccountUtil.setDeviceIden(new Device(response.getJson()).iden);
            UserSettings.putString("device_values", json.toString());
            SmsSyncService.requestSync();
        }

        // Uploads a stored purchase to the upgrade endpoint. Success clears it and schedules
        // another sync. Purchase data that cannot be parsed, or that lacks productId or
        // purchaseToken, is cleared. A 400 with the message "Subscription is invalid" is cleared
        // and tracked. Any other failure keeps the data for the next run, and this run goes on in
        // every case.
        String purchaseData = UserSettings.getString("inapp_purchase_data");
        uploadPurchase: {
            if (!TextUtils.isEmpty(purchaseData)) {
                HttpClient.HttpResponse response;
                int statusCode;
                try {
                    JSONObject purchase = new JSONObject(purchaseData);
                    JSONObject upgrade = new JSONObject();
                    upgrade.put("type", "android");
                    upgrade.put("subscription_id", purchase.getString("productId"));
                    upgrade.put("purchase_token", purchase.getString("purchaseToken"));
                    response = HttpClient.newAuthorizedRequest(ApiClient.upgradeUrl()).post(upgrade);
                    if (response.isSuccessful()) {
                        UserSettings.putString("inapp_purchase_data", null);
                        scheduleSync();
                        break uploadPurchase;
                    }
                    statusCode = response.getStatusCode();
                } catch (JSONException e) {
                    UserSettings.putString("inapp_purchase_data", null);
                    break uploadPurchase;
                }

                try {
                    if (statusCode == 400
                            && response.getJson().getJSONObject("error").getString("message").equals("Subscription is invalid")) {
                        UserSettings.putString("inapp_purchase_data", null);
                        Analytics.trackEvent("invalid_pro_upgrade");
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
