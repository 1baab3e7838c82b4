package com.cyvirix.android.models.streams;

import android.net.Uri;

import com.cyvirix.android.models.pushes.Push;

/**
 * A stream of pushes the user can open: the user's own, a device, a chat or a channel. Streams
 * sort through compareTo; getSelection with getSelectionArgs picks the stream's pushes.
 */
public interface Stream extends Comparable {
    String getIdentifier();
    String getType();
    String getIden();
    int getIconResBase();
    int getActiveIconResBase();
    String getImageUrl();
    // A stream without a website has none: the empty text.
    default String getWebsiteUrl() { return ""; }
    // The older stream shape's members: a stream that does not give them has none (0 is no
    // resource id).
    default long getIdHash() { return 0; }
    default int getIconId() { return 0; }
    default int getSmallIconId() { return 0; }
    default String getTypeLabel() { return ""; }
    default String getTag() { return ""; }
    String getName();
    String getSubtitle();
    String getSelection();
    String[] getSelectionArgs();
    boolean hasPushes();
    Push getLatestPush();
    void setLatestPush(Push push);
}
