/*
 * One push parsed from server JSON, together with its local sync state, and who sent and received
 * it relative to the signed-in account. Instances come from provider rows through load or
 * fromCursor, which add the sync_state column to the parsed data. getSender and getReceiver pick
 * identifiers by direction, and getTargets turns them into PushTarget objects through SyncCache.
 * createShareIntent builds a share based on whether the push carries a file, link or note. dismiss
 * either deletes the row or marks it for the next sync.
 */
package app.model.push;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.sync.SyncCache;
import app.util.BackgroundTask;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.CursorUtil;
import app.util.Prefs;
import app.util.StringUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.SyncReceiver;

import com.cyvirix.android.providers.pushes.PushesContract;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Push extends BaseObject implements Comparable<Push> {

    public enum PushType {
        NOTE, LINK, FILE;

        @Override
        public String toString() {
            return this.name().toLowerCase(Locale.US);
        }
    }

    public enum Direction {
        SELF, OUTGOING, INCOMING;

        @Override
        public String toString() {
            return this.name().toLowerCase(Locale.US);
        }
    }

    /**
     * Null when the JSON has no type or direction key.
     */
    public final PushType type;
    public final Direction direction;

    public final String senderIden;
    public final String receiverIden;
    public final String senderEmail;
    public final String receiverEmail;

    public final String sourceDeviceIden; // Device that sent the push
    public final String targetDeviceIden; // Device that will receive the push (if self-push)

    public final String clientIden;
    public final String channelIden;

    public final String title;
    public final String body;
    public final String url;

    public final String fileName;
    public final String fileType;
    public final String fileUrl;
    public final String filePath;
    public final String imageUrl;
    public final int imageWidth;
    public final int imageHeight;
    public final boolean dismissed;

    /**
     * The set form drops duplicate GUIDs from the JSON array.
     */
    public final Set<String> awakeAppGuids;

    /**
     * Local sync state
     */
    public int status;

    public Push(JSONObject json) throws JSONException {
        super(json);

        // optString with a null fallback returns null only when the key is absent. A present but
        // unrecognised value makes valueOf throw IllegalArgumentException, and direction below
        // works the same way.
        String type = json.optString("type", null);
        if (type != null) {
            this.type = PushType.valueOf(type.toUpperCase(Locale.US));
        } else {
            this.type = null;
        }

        String direction = json.optString("direction", null);
        if (direction != null) {
            this.direction = Direction.valueOf(direction.toUpperCase(Locale.US));
        } else {
            this.direction = null;
        }

        // Absent string fields become empty strings and absent numbers become 0, so callers test
        // with TextUtils.isEmpty rather than for null.
        this.senderIden = json.optString("sender_iden");
        this.receiverIden = json.optString("receiver_iden");
        this.senderEmail = json.optString("sender_email_normalized");
        this.receiverEmail = json.optString("receiver_email_normalized");

        this.sourceDeviceIden = json.optString("source_device_iden");
        this.targetDeviceIden = json.optString("target_device_iden");

        this.clientIden = json.optString("client_iden");
        this.channelIden = json.optString("channel_iden");

        this.title = json.optString("title");
        this.body = json.optString("body");
        this.url = json.optString("url");

        this.fileName = json.optString("file_name");
        this.fileType = json.optString("file_type");
        this.fileUrl = json.optString("file_url");
        this.filePath = json.optString("file_path");
        this.imageUrl = json.optString("image_url");
        this.imageWidth = json.optInt("image_width");
        this.imageHeight = json.optInt("image_height");
        this.dismissed = json.optBoolean("dismissed");

        this.awakeAppGuids = new HashSet<>();

        JSONArray guids = json.optJSONArray("awake_app_guids");
        if (guids != null) {
            for (int i = 0; i < guids.length(); i++) {
                awakeAppGuids.add(guids.getString(i));
            }
        }
    }

    public static Uri pushUri(String iden) {
        return Uri.withAppendedPath(PushesContract.CONTENT_URI, iden);
    }

    public static Push fromCursor(Cursor cursor) throws JSONException {
        // The JSON lives in the data column; sync_state is a separate provider column and is not
        // part of that JSON.
        Push push = new Push(new JSONObject(CursorUtil.getString(cursor, "data")));
        push.status = CursorUtil.getInt(cursor, "sync_state");
        return push;
    }

    public static Push load(Uri uri) throws JSONException {
        try (Cursor c = ContentResolverHelper.queryRows(uri, new String[]{"data", "needs_notification", "sync_state"}, null, null, null)) {
            if (c.moveToFirst()) {
                return Push.fromCursor(c);
            }
        }
        // Reached only when the query returns no row.
        throw new IllegalArgumentException("Unable to load " + uri);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Push) {
            return ((Push) obj).iden.equals(iden);
        }
        // Arguments that are not Push instances fall back to Object identity, since BaseObject
        // does not override equals.
        return super.equals(obj);
    }

    @Override
    public Uri getUri() {
        return pushUri(iden);
    }

    @Override
    public int compareTo(Push push) {
        // The arguments are swapped to sort newest first: this push at 100 against one at 200
        // returns 1, so this one comes later.
        return Double.valueOf(push.created).compareTo(created);
    }

    public String getDisplayText() {
        // A non-empty url is returned alone; otherwise title and body are joined with ": " through
        // joinNonEmpty.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        return StringUtils.joinNonEmpty(": ", title, body);
    }

    @Override
    public int hashCode() {
        return Objects.hash(iden);
    }

    public Uri getCachedFile() {
        // The cached location is kept in Prefs under push_ plus iden. An entry whose file is gone
        // is cleared so the next call skips the file check.
        String cached = Prefs.getString("push_" + iden);
        if (cached != null) {
            Uri uri = Uri.parse(cached);
            if (new File(uri.getPath()).exists()) {
                return uri;
            } else {
                Prefs.putString("push_" + iden, null);
            }
        }
        return null;
    }

    public String getSender() {
        // SELF pushes came from a local device, falling back to the account iden, and OUTGOING
        // ones from the account. INCOMING pushes and a null direction use the first non-empty of
        // channel, client and sender email.
        if (direction == Direction.SELF) {
            return StringUtils.firstNonEmpty(sourceDeviceIden, new Account2().getIden());
        } else if (direction == Direction.OUTGOING) {
            return Account2.INSTANCE.getIden();
        } else {
            return StringUtils.firstNonEmpty(channelIden, clientIden, senderEmail);
        }
    }

    public Intent createShareIntent() {
        Intent shareIntent;
        if (!TextUtils.isEmpty(fileUrl)) {
            Uri cached = getCachedFile();

            // A file push can be shared only once its file is cached locally; otherwise no intent
            // is returned.
            if (cached == null) {
                return null;
            }

            shareIntent = new Intent(Intent.ACTION_SEND);

            // From Android N on, raw file URIs cannot be shared across apps, so the cached path is
            // wrapped in a FileProvider content URI with a read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Uri contentUri = FileProvider.getUriForFile(CyvirixApplication.instance, "com.cyvirix.fileprovider", new File(cached.getPath()));
                    shareIntent.setDataAndType(contentUri, fileType);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (IllegalArgumentException e) {
                    // getUriForFile throws when the path lies outside the provider's configured
                    // roots. The cached entry is dropped so the next attempt does not reuse it.
                    CrashReporter.reportException(e);
                    Prefs.remove("push_" + iden);
                    return null;
                }
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, getCachedFile());
            }
            shareIntent.putExtra("file_url", fileUrl);
        } else if (!TextUtils.isEmpty(url)) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            // Link shares carry the title and url joined by a space in a single text extra.
            shareIntent.putExtra(Intent.EXTRA_TEXT, StringUtils.joinNonEmpty(" ", title, url));
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        }

        return shareIntent;
    }

    public List<PushTarget> getTargets() {
        List<PushTarget> targets = new ArrayList<>();
        // SELF pushes list the account and, when it is cached, the target device.
        if (this.direction == Direction.SELF) {
            targets.add(Account2.INSTANCE);
            if (!TextUtils.isEmpty(this.targetDeviceIden)) {
                Device target = SyncCache.devices.get(this.targetDeviceIden);
                if (target != null) {
                    targets.add(target);
                }
            }
        } else {
            PushTarget sender = SyncCache.findSyncable(getSender());
            PushTarget receiver = SyncCache.findSyncable(getReceiver());
            if (sender != null) {
                targets.add(sender);
                // A channel sender also brings its subscription record, looked up by the same
                // sender iden.
                if (sender instanceof Channel) {
                    Channel2 channel = SyncCache.subscriptions.get(getSender());
                    if (channel != null) {
                        targets.add(channel);
                    }
                }
            }
            if (receiver != null) {
                targets.add(receiver);
            }
            // The account is removed after both lookups; List.remove drops only the first equal
            // entry.
            targets.remove(Account2.INSTANCE);
        }

        return targets;
    }

    public String getReceiver() {
        // Mirrors getSender. SELF goes to the target device or else the account, OUTGOING to the
        // receiver email, and INCOMING or a null direction to the account.
        if (direction == Direction.SELF) {
            return StringUtils.firstNonEmpty(targetDeviceIden, Account2.INSTANCE.getIden());
        } else if (direction == Direction.OUTGOING) {
            return receiverEmail;
        } else {
            return Account2.INSTANCE.getIden();
        }
    }

    @Override
    public String toString() {
        return "Push " + iden;
    }

    public void dismiss() {
        // The provider work runs in BackgroundTask.performWork, queued through executeSerially.
        new BackgroundTask() {
            @Override
            protected void performWork() {
                // A push with status 2 is deleted outright. Any other status is marked with
                // sync_state -1, and a sync is scheduled afterward.
                if (status == 2) {
                    ContentResolverHelper.deleteRows(getUri(), null, null);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("sync_state", -1);
                    ContentResolverHelper.updateRows(getUri(), values, null, null);

                    SyncReceiver.scheduleSync();
                }
            }
        }.executeSerially();
    }
}
