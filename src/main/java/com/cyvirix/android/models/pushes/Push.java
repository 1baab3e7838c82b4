/*
 * A stored push of any type. It is loaded from a content-provider row or URI, whose "data" column
 * holds the push JSON and whose "sync_state" column is read into syncState. The raw JSON is kept
 * so that ofType can re-parse it into DeletedPush, NotePush or a type-specific subclass. On top of
 * that it builds Android intents for sharing, opening or viewing the push and finds the streams it
 * belongs to. It tracks a locally saved copy of an attached file through a KV entry keyed by iden.
 */
package com.cyvirix.android.models.pushes;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SendPushService;
import com.cyvirix.android.models.pushes.actions.PushActions;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Me;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.ui.FriendReferralActivity;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.android.util.TextFormatters;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.app.BaseAsyncTask;
import com.cyvirix.substruct.db.BaseCursor;
import com.cyvirix.substruct.db.DB;
import com.cyvirix.substruct.util.Joiner;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Push extends BasePush {
    /**
     * True while PushService sends a push to all of the user's devices.
     */
    public static volatile boolean pushingToAll;

    public final PushActions actions;
    /**
     * Kept so that the copy constructor and ofType can hand the same JSON to subclasses for their
     * own fields.
     */
    private final JSONObject json;

    public Push(JSONObject json) {
        super(json);
        this.json = json;
        actions = new PushActions(this);
    }

    /**
     * A copy of push, for the subclasses of one push type that add their own fields to it.
     */
    protected Push(Push push) {
        // Re-parses the source push's JSON rather than copying fields. syncState is not part of
        // that JSON, so it is carried over separately.
        this(push.json);
        syncState = push.syncState;
    }

    public static Push fromCursor(Cursor cursor) {
        BaseCursor baseCursor = BaseCursor.wrap(cursor);
        Push push = new Push(baseCursor.getJson("data"));
        push.syncState = baseCursor.getIntOrDefault("sync_state");
        return push;
    }

    public static Push fromUri(Uri uri) {
        // Only the first row is used; if the URI matches no row, an IllegalArgumentException is
        // thrown. The finally block still closes the cursor on both the return and the throw.
        BaseCursor baseCursor =
                DB.query(uri).select("data", "needs_notification", "sync_state").execute();
        try {
            if (baseCursor.moveToFirst()) {
                return fromCursor(baseCursor);
            }
            throw new IllegalArgumentException("Unable to load " + uri);
        } finally {
            if (baseCursor != null) {
                baseCursor.close();
            }
        }
    }

    public static void setPushingToAll(boolean toAll) {
        pushingToAll = toAll;
    }

    /**
     * The push of the cursor's row (its "data" and "sync_state" columns) as the class of its type.
     */
    public static Push load(Cursor cursor) throws JSONException {
        return ofType(fromCursor(cursor));
    }

    public static Push load(Uri uri) throws JSONException {
        return ofType(fromUri(uri));
    }

    /**
     * A deleted push is a DeletedPush; the others are NotePush or its subclass of their type.
     */
    private static Push ofType(Push push) throws JSONException {
        // The active check comes first, so an inactive push becomes a DeletedPush whatever its
        // type.
        if (!push.active) {
            return new DeletedPush(push);
        }
        switch (push.type) {
            case LINK: return LinkPush.fromJson(push, push.json);
            case ADDRESS: return AddressPush.fromJson(push, push.json);
            case LIST: return ListPush.fromJson(push, push.json);
            case FILE: return FilePush.fromJson(push, push.json);
            // NOTE and any type without its own case are parsed as a NotePush.
            default: return NotePush.parseBase(push, push.json);
        }
    }

    public static Uri uriFor(String iden) {
        return Uri.withAppendedPath(PushesContract.Pushes.contentUri, iden);
    }

    @Override
    public final Uri getUri() {
        return uriFor(iden);
    }

    /**
     * @return The share intent for this push.
     */
    public Intent getShareIntent() {
        Intent shareIntent;
        switch (type) {
            case NOTE:
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setData(getUri());
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                break;

            case LINK:
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setData(getUri());
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, Joiner.forSeparator(" ").join(title, url));
                break;

            case FILE:
            default:
                // A file push that has no local copy is shared as plain text of the file name and
                // remote URL; one that has a local copy is shared as a stream of that file with
                // its MIME type.
                Uri fileUri = getFileUri();
                if (fileUri == null) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setData(getUri());
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Joiner.forSeparator(" ").join(fileName, fileUrl));
                } else {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType(fileType);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getFileUri());
                    shareIntent.putExtra(SendPushService.EXTRA_FILE_URL, fileUrl);
                }
                break;
        }
        return shareIntent;
    }

    public final Intent getChooserIntent() {
        Intent intent = getViewIntent();
        // No chooser is made unless a local copy of the file exists, because the view intent needs
        // one.
        if (intent == null) {
            return null;
        }
        Intent chooserIntent = Intent.createChooser(intent, BaseApplication.instance.getString(R.string.chooser_open));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooserIntent;
    }

    private Intent getViewIntent() {
        Uri fileUri = getFileUri();
        if (fileUri == null) {
            return null;
        } else {
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setDataAndType(fileUri, fileType);
            return openIntent;
        }
    }

    public boolean canOpen() {
        Intent viewIntent = getViewIntent();
        // True only when a local file exists and at least one installed activity can view it.
        return viewIntent != null && BaseApplication.instance.getPackageManager().queryIntentActivities(viewIntent, 0).size() > 0;
    }

    public final boolean isIncoming() {
        return direction == PushDirection.INCOMING;
    }

    public final boolean hasClient() {
        return !Strings.isEmpty(clientIden);
    }

    public final boolean hasChannel() {
        return !Strings.isEmpty(channelIden);
    }

    /**
     * @return The streams this push belongs to.
     */
    public final List<Stream> getStreams() {
        Set<Stream> streams = new HashSet<Stream>();

        // A SELF push belongs to the Me stream, and also to the target device when that device is
        // in the stream cache.
        if (direction == PushDirection.SELF) {
            // Me stream
            streams.add(new Me());
            // Push targeted at device
            if (!Strings.isEmpty(targetDeviceIden)) {
                Device targetDevice = StreamCache.instance.findCachedStream(targetDeviceIden);
                if (targetDevice != null) streams.add(targetDevice);
            }
        } else {
            // For other directions the source comes from getStreamIden. An outgoing push goes to
            // the receiver's stream, and any other push goes to Me.
            Stream fromStream = StreamCache.findStream(getStreamIden());
            Stream toStream;
            if (direction == PushDirection.SELF) {
                toStream = StreamCache.findStream(Strings.firstNonEmpty(targetDeviceIden, new Me().key()));
            } else if (direction == PushDirection.OUTGOING) {
                toStream = StreamCache.findStream(receiverEmailNormalized);
            } else {
                toStream = StreamCache.findStream(new Me().key());
            }

            if (fromStream != null) streams.add(fromStream);
            if (toStream != null) streams.add(toStream);
            // The set drops a duplicate when source and destination are the same stream, and Me is
            // then removed, so outgoing and incoming pushes list only the other party's streams.
            streams.remove(new Me());
        }
        return new ArrayList<Stream>(streams);
    }

    /**
     * @return The iden of the stream.
     */
    public final String getStreamIden() {
        String streamIden;
        if (direction == PushDirection.SELF) {
            // A SELF push names its source device, or Me when it has none. An outgoing push names
            // Me. For an incoming push the first non-empty of channel, client and sender email is
            // taken; with an empty channel and client "c1", the result is "c1".
            streamIden = Strings.firstNonEmpty(sourceDeviceIden, new Me().key());
        } else if (direction == PushDirection.OUTGOING) {
            streamIden = new Me().key();
        } else {
            streamIden = Strings.firstNonEmpty(channelIden, clientIden, senderEmailNormalized);
        }
        return streamIden;
    }

    /**
     * Marks this push as needing a resync.
     */
    public final void markForResync() {
        // Sets sync_state to -1 in the stored row off the main thread. The task runs serially, and
        // a sync is scheduled only after the update.
        new BaseAsyncTask() {
            @Override
            protected final void runInBackground() {
                ContentValues values = new ContentValues();
                values.put("sync_state", -1);
                BaseApplication.instance.getContentResolver().update(getUri(), values, null, null);
                SyncReceiver.scheduleSync();
            }
        }.executeSerially();
    }

    /**
     * @return Intent for opening or viewing this push, depending on its content.
     */
    public final Intent getOpenIntent() {
        Intent openIntent;
        // A link with this prefix opens the friend-referral screen. The person iden passed along
        // is the part of the URL after a fixed character offset.
        if (url.startsWith("https://www.cyvirix.com/#people/")) {
            String personIden = url.substring(35, url.length());
            openIntent = new Intent(BaseApplication.instance, FriendReferralActivity.class);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openIntent.putExtra(Intent.EXTRA_TEXT, personIden);
        } else {
            String uri = url.contains("://") ? url : "http://" + url;
            openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.trim())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                PackageManager pm = BaseApplication.instance.getPackageManager();
                List activities = pm.queryIntentActivities(openIntent, 0);
                // When no activity can handle the URL, it throws into the catch below, the same
                // path taken if the package query fails.
                if (activities.size() == 0) {
                    throw new IllegalStateException("Cannot open uri, falling back to stream");
                }
            } catch (Exception e) {
                // Fall back to the corresponding stream
                openIntent = new Intent(BaseApplication.instance, LaunchActivity.class);
                // The fallback opens the app on a stream: the push's own stream when it is
                // incoming, Me otherwise.
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isIncoming()) {
                    openIntent.putExtra("stream_key", getStreamIden());
                } else {
                    openIntent.putExtra("stream_key", new Me().key());
                }
            }
        }
        return openIntent;
    }

    public final Uri getFileUri() {
        String savedFileUri = KV.getString("push_" + iden);
        // The KV entry holds the URI of a locally saved copy of the file. When that file no longer
        // exists, the entry is cleared and null is returned, so later calls skip the file check.
        if (savedFileUri != null) {
            Uri localUri = Uri.parse(savedFileUri);
            File file = new File(localUri.getPath());
            if (file.exists()) {
                return localUri;
            } else {
                KV.setString("push_" + iden, null);
            }
        }
        return null;
    }

    /**
     * @return Push content as a single line of text.
     */
    public final String getDisplayText() {
        if (type == PushType.LINK) {
            return url;
        } else {
            String displayTitle = title;
            // A title of "selection", in any case, is hidden. With title "Selection" and body "hi"
            // the result is "hi"; with "Groceries" and "milk" it is "Groceries: milk".
            if (displayTitle.equalsIgnoreCase("selection")) displayTitle = "";
            return Joiner.forSeparator(": ").skipEmpty().join(displayTitle, body);
        }
    }

    /**
     * @return Short text describing this push.
     */
    public final String getPreviewText() {
        String text = Strings.firstNonEmpty(title, body, url, fileName);
        // The first non-empty of title, body, url and fileName is chosen. When that value is the
        // URL, it is passed through the URL formatter before being returned.
        return text.equals(url) ? TextFormatters.formatUrl(url) : text;
    }
}
