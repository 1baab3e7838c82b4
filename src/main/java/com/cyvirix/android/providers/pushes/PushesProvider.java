/*
 * Stores pushes in a single SQLite table named "pushes" and exposes it as a content provider,
 * together with static helpers that turn a Push model and its JSON into a row. The helpers use
 * toContentValues, which derives direction and needs_notification (through shouldNotify), and hand
 * the row to ContentResolverHelper with the PushesContract content URI. URIs match either the
 * whole table or a single push, whose iden is the last path segment. Each provider method holds
 * the provider's monitor, and each write runs in a database transaction. Writes that succeed go
 * through notifyChanged, and every query adds data, needs_notification and sync_state to the
 * requested columns.
 */
package com.cyvirix.android.providers.pushes;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirix.android.providers.BaseContentProvider;

import com.cyvirix.android.etc.PushesChangedReceiver;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.ui.StreamFragment;

import app.model.push.Account2;
import app.model.push.Push;
import app.model.push.PushTarget;

import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.pushes.PushesDatabase;

import app.sync2.FileCopyTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.util.AccountUtil;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.Logger;
import app.util.Prefs;

import org.json.JSONObject;

public class PushesProvider extends BaseContentProvider {
    /**
     * Maps the path "pushes" to PUSHES and "pushes/<iden>" to PUSHES_ID; the wildcard segment is
     * compared against push_iden. Any other URI gives NO_MATCH, and the methods throw
     * IllegalArgumentException for it.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.cyvirix.android.provider.Pushes", "pushes", PushesProvider.PUSHES);
        uriMatcher.addURI("com.cyvirix.android.provider.Pushes", "pushes/*", PushesProvider.PUSHES_ID);
    }

    /**
     * Identity map of the queryable columns, handed to SQLiteQueryBuilder in query; a requested
     * column that is not a key here makes the builder reject the query.
     */
    private static final HashMap<String, String> projectionMap = new HashMap<String, String>();
    static {
        projectionMap.put("_id", "_id");
        projectionMap.put("created", "created");
        projectionMap.put("modified", "modified");
        projectionMap.put("push_iden", "push_iden");
        projectionMap.put("sender_email_normalized", "sender_email_normalized");
        projectionMap.put("receiver_email_normalized", "receiver_email_normalized");
        projectionMap.put("target_device_iden", "target_device_iden");
        projectionMap.put("client_iden", "client_iden");
        projectionMap.put("channel_iden", "channel_iden");
        projectionMap.put("type", "type");
        projectionMap.put("data", "data");
        projectionMap.put("direction", "direction");
        projectionMap.put("sync_state", "sync_state");
        projectionMap.put("needs_notification", "needs_notification");
    }
    // Columns always returned by query, whatever projection was requested
    private static final HashSet<String> defaultColumns = new HashSet<String>() {{
        add("data");
        add("needs_notification");
        add("sync_state");
    }};

    /**
     * Direction is chosen in this order: an explicit push.direction; SELF when sender and receiver
     * idens are equal and match the current user; OUTGOING when the sender email equals the
     * account name; otherwise INCOMING. For example, a null direction with senderIden "u1",
     * receiverIden "u1" and user iden "u1" gives SELF. Reaching the email branch needs a non-null
     * senderEmail, and type and data must be non-null. sync_state always starts at 0.
     */
    public static ContentValues toContentValues(Push push, JSONObject data) {
        ContentValues values = new ContentValues();
        values.put("created", push.created);
        values.put("modified", push.modified);
        values.put("push_iden", push.iden);
        values.put("needs_notification", shouldNotify(push));
        values.put("receiver_email_normalized", push.receiverEmail);
        values.put("sender_email_normalized", push.senderEmail);
        values.put("target_device_iden", push.targetDeviceIden);
        values.put("client_iden", push.clientIden);
        values.put("channel_iden", push.channelIden);
        values.put("sync_state", 0);
        values.put("type", push.type.toString());
        values.put("data", data.toString());
        if (push.direction != null) {
            values.put("direction", push.direction.toString());
        } else if (push.senderIden != null && push.receiverIden != null && push.senderIden.equals(push.receiverIden) && push.senderIden.equals(AccountUtil.getUserIden())) {
            values.put("direction", Push.Direction.SELF.toString());
        } else if (push.senderEmail.equals(AccountUtil.getAccount().name)) {
            values.put("direction", Push.Direction.OUTGOING.toString());
        } else {
            values.put("direction", Push.Direction.INCOMING.toString());
        }
        return values;
    }

    /**
     * Only SQLiteConstraintException (such as a rejected duplicate row) is logged and swallowed;
     * any other exception reaches the caller.
     */
    public static void insertPush(Push push, JSONObject data) {
        try {
            ContentResolverHelper.insertRow(PushesContract.CONTENT_URI, toContentValues(push, data));
        } catch (SQLiteConstraintException e) {
            Logger.logVerbose(Log.getStackTraceString(e));
        }
    }

    /**
     * Same row as toContentValues, but marked sync_state 2 and never needing a notification; any
     * exception is reported to CrashReporter rather than thrown.
     */
    public static void insertSyncedPush(Push push, JSONObject data) {
        try {
            ContentValues values = toContentValues(push, data);
            values.put("sync_state", 2);
            values.put("needs_notification", false);
            ContentResolverHelper.insertRow(PushesContract.CONTENT_URI, values);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * Returns false on the first rule that rejects the push. Nothing notifies before SyncReceiver
     * has a sync cursor. For example, with notify_after at 150, a push modified at 100 or 150 is
     * rejected. A dismissed push is rejected only when no awake app guids remain, and status 1 or
     * -1 is rejected.
     */
    public static boolean shouldNotify(Push push) {
        if (!SyncReceiver.hasSyncCursor()) {
            return false;
        }
        double threshold = AccountUtil.UserSettings.getDouble("notify_after");
        if (push.modified <= threshold) {
            return false;
        } else if (push.dismissed && push.awakeAppGuids.isEmpty()) {
            return false;
        } else if (push.status == 1 || push.status == -1) {
            return false;
        } else if (push.sourceDeviceIden.equals(AccountUtil.getDeviceIden()) && TextUtils.isEmpty(push.targetDeviceIden)) {
            return false;
        } else if (!TextUtils.isEmpty(push.targetDeviceIden) && !push.targetDeviceIden.equals(AccountUtil.getDeviceIden())) {
            return false;
        } else if (push.direction == Push.Direction.OUTGOING) {
            return false;
        } else {
            // The push is suppressed when one of its targets, other than Account2.INSTANCE, is the
            // stream currently shown in StreamFragment.
            PushTarget currentStream = StreamFragment.currentStream;
            if (currentStream != null) {
                for (PushTarget pushTarget : push.getTargets()) {
                    if (!pushTarget.equals(Account2.INSTANCE) && pushTarget.equals(currentStream)) {
                        return false;
                    }
                }
            }
            // A non-empty awake list that omits this device suppresses the push unless its
            // direction is SELF.
            if (!push.awakeAppGuids.isEmpty() && !push.awakeAppGuids.contains(AccountUtil.getDeviceIden()) && push.direction != Push.Direction.SELF) {
                return false;
            }
            // Every remaining non-SELF push notifies; a SELF push notifies only while not
            // dismissed.
            return push.direction != Push.Direction.SELF || !push.dismissed;
        }
    }

    /**
     * Sends the provider method "verify" on the content URI, with no argument and no extras.
     */
    public static void verify() {
        ContentResolverHelper.callProvider(PushesContract.CONTENT_URI, "verify", null, null);
    }

    /**
     * Holds the provider's monitor for the whole batch. The operations call back into insert,
     * update and delete, which lock the same monitor again; Java monitors are reentrant, so the
     * batch does not deadlock, and no other caller's write can run between its steps.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        synchronized (this) {
            return super.applyBatch(operations);
        }
    }

    /**
     * Inserts all rows in one transaction. If insertOrThrow fails on any row, the transaction ends
     * without being marked successful, so every row is rolled back, the exception propagates and
     * no notification is sent. The count returned is the array length, so an empty array returns 0
     * but still notifies.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        synchronized (this) {

            switch (uriMatcher.match(uri)) {
                case PushesProvider.PUSHES: {
                    // dbHelper comes from BaseContentProvider and is set in onCreate, so onCreate
                    // must run before any query or write.
                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                    try {
                        database.beginTransaction();
                        for (ContentValues values : contentValues) {
                            database.insertOrThrow("pushes", "_id", values);
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    notifyChanged(PushesContract.CONTENT_URI);
                    return contentValues.length;
                }
                default: {
                    throw new IllegalArgumentException("Invalid URI: " + uri);
                }
            }
        }
    }

    /**
     * PUSHES deletes with the caller's selection; PUSHES_ID deletes by push_iden and then removes
     * the push's saved media file. Observers are notified only when at least one row was deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (this) {
            int result;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                switch (uriMatcher.match(uri)) {
                    case PUSHES: {
                        result = database.delete("pushes", selection, selectionArgs);
                        database.setTransactionSuccessful();
                        break;
                    }
                    case PUSHES_ID: {
                        String pushIden = uri.getLastPathSegment();
                        result = database.delete("pushes", "push_iden=?", new String[]{pushIden});
                        database.setTransactionSuccessful();
                        try {
                            // The preference "push_<iden>" holds a URI string for a local file,
                            // which is removed along with the key. This runs even when no row
                            // matched. Its failures are reported, not thrown, so the
                            // already-successful delete still commits.
                            String mediaUri = Prefs.getString("push_" + pushIden);
                            if (!TextUtils.isEmpty(mediaUri)) {
                                FileCopyTask.cleanUpFile(new File(Uri.parse(mediaUri).getPath()));
                                Prefs.remove("push_" + pushIden);
                            }
                        } catch (Exception e) {
                            CrashReporter.reportException(e);
                        }
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Invalid URI: " + uri);
                    }
                }
            } finally {
                database.endTransaction();
            }
            if (result > 0) {
                notifyChanged(uri);
            }
            return result;
        }
    }

    /**
     * Content observers are always notified on the collection CONTENT_URI, with no self-observer
     * and no network sync, whatever uri is passed. The specific uri is passed on only to
     * PushesChangedReceiver.
     */
    public void notifyChanged(Uri uri) {
        getContext().getContentResolver().notifyChange(PushesContract.CONTENT_URI, null, false);
        PushesChangedReceiver.notifyPushesChanged(uri);
    }

    @Override
    public String getType(Uri uri) {
        // MIME types are not supported, so callers must not ask for one.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the item URI built by Push.pushUri from the row's push_iden, not the incoming URI. A
     * constraint violation is thrown as SQLiteConstraintException, which insertPush catches.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (this) {
            switch (uriMatcher.match(uri)) {
                case PushesProvider.PUSHES: {
                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                    try {
                        database.beginTransaction();
                        database.insertOrThrow("pushes", "_id", values);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    String targetDeviceIden = values.getAsString("push_iden");
                    uri = Push.pushUri(targetDeviceIden);
                    notifyChanged(uri);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Invalid URI: " + uri);
                }
            }
            return uri;
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new PushesDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (this) {
            Cursor retval;
            if (columns == null) {
                columns = new String[]{};
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            switch (uriMatcher.match(uri)) {
                case PushesProvider.PUSHES: {
                    break;
                }
                case PushesProvider.PUSHES_ID: {
                    String pushIden = uri.getLastPathSegment();
                    builder.appendWhere("push_iden=");
                    // The iden is escaped as an SQL string literal, and any caller selection is
                    // combined with it by AND.
                    builder.appendWhereEscapeString(pushIden);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Invalid URI: " + uri);
                }
            }
            builder.setProjectionMap(projectionMap);
            builder.setTables("pushes");
            String orderBy;
            if (TextUtils.isEmpty(sortOrder)) {
                // Orders rows by descending sync_state, then newest created first, with _id
                // breaking ties.
                orderBy = "sync_state DESC, created DESC, _id DESC";
            } else {
                orderBy = sortOrder;
            }
            SQLiteDatabase readable = dbHelper.getReadableDatabase();
            Set<String> keepers = new HashSet<String>();
            keepers.addAll(Arrays.asList(columns));
            keepers.addAll(defaultColumns);
            String[] keptArray = new String[keepers.size()];
            keepers.toArray(keptArray);
            retval = builder.query(readable, keptArray, selection, selectionArgs, null, null, orderBy);
            retval.setNotificationUri(getContext().getContentResolver(), uri);
            return retval;
        }
    }

    /**
     * A PUSHES_ID update that rewrites push_iden notifies under the URI for the new iden. As with
     * delete, observers are notified only when rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        synchronized (this) {
            int retval;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                switch (uriMatcher.match(uri)) {
                    case PushesProvider.PUSHES: {
                        retval = database.update("pushes", values, where, selectionArgs);
                        database.setTransactionSuccessful();
                        break;
                    }
                    case PushesProvider.PUSHES_ID: {
                        String pushIden = uri.getLastPathSegment();
                        retval = database.update("pushes", values, "push_iden=?", new String[]{pushIden});
                        if (values.containsKey("push_iden")) {
                            uri = Push.pushUri(values.getAsString("push_iden"));
                        }
                        database.setTransactionSuccessful();
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Invalid URI: " + uri);
                    }
                }

            } finally {
                database.endTransaction();
            }
            if (retval > 0) {
                notifyChanged(uri);
            }
            return retval;
        }
    }

    /**
     * URI match codes; they only need to be distinct from each other and from NO_MATCH.
     */
    private static final int PUSHES = 98;
    private static final int PUSHES_ID = 112;
}
