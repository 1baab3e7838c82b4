package com.cyvirix.android.models.streams;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;

/**
 * The user's own stream: the pushes the user sent to their own devices. Every instance is equal
 * to every other.
 */
public class Me implements Stream {
    private Push latestPush;

    /**
     * The stream key that stands for the user's own stream.
     */
    public final String key() {
        return "me";
    }

    @Override
    public int compareTo(Object o) {
        return o instanceof Me ? 0 : -1;
    }

    @Override
    public final String getIdentifier() {
        return key();
    }

    @Override
    public final String getType() {
        return "me";
    }

    @Override
    public final String getIden() {
        return key();
    }

    @Override
    public final int getIconResBase() {
        return 0;
    }

    @Override
    public final int getActiveIconResBase() {
        return 0;
    }

    @Override
    public final String getImageUrl() {
        return null;
    }

    @Override
    public final String getName() {
        return CyvirixApplication.instance.getString(R.string.label_me);
    }

    @Override
    public final String getSubtitle() {
        return "";
    }

    @Override
    public final String getSelection() {
        return "direction=?";
    }

    @Override
    public final String[] getSelectionArgs() {
        return new String[]{"self"};
    }

    @Override
    public final boolean hasPushes() {
        return true;
    }

    @Override
    public final Push getLatestPush() {
        return latestPush;
    }

    @Override
    public final void setLatestPush(Push push) {
        latestPush = push;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Me;
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
