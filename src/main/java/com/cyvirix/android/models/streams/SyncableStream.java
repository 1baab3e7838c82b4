package com.cyvirix.android.models.streams;

import com.cyvirix.android.models.Syncable;
import com.cyvirix.android.models.pushes.Push;

import org.json.JSONObject;

/**
 * A stream that is synced from the server: identified by its iden unless a subclass says
 * otherwise, and ordered by its latest push, newest first.
 */
public abstract class SyncableStream extends Syncable implements Stream {
    private Push latestPush;

    public SyncableStream(JSONObject json) {
        super(json);
    }

    @Override
    public String getIdentifier() {
        return iden;
    }

    @Override
    public String getIden() {
        return iden;
    }

    @Override
    public int getActiveIconResBase() {
        return getIconResBase();
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public Push getLatestPush() {
        return latestPush;
    }

    @Override
    public void setLatestPush(Push push) {
        latestPush = push;
    }

    @Override
    public int compareTo(Object o) {
        // Returning 1 puts this stream after Me, matching its compareTo of -1.
        return o instanceof Me ? 1 : compareByRecency((Stream) o);
    }

    /**
     * Streams with a later latest push come first; a stream without one comes after those with
     * one, and ties go by name.
     */
    public int compareByRecency(Stream other) {
        Push mine = getLatestPush();
        Push theirs = other.getLatestPush();
        if (mine != null && theirs != null && mine.created != theirs.created) {
            return Double.compare(theirs.created, mine.created);
        } else if (mine != null && theirs == null) {
            return -1;
        } else if (mine == null && theirs != null) {
            return 1;
        }
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
    }
}
