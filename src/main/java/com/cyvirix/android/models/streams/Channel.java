/*
 * A channel stream parsed from JSON that keeps its own descriptive fields and filters pushes by
 * the channel iden inherited from SyncableStream.
 */
package com.cyvirix.android.models.streams;

import android.net.Uri;

import quatedor.QuatedorContract;

import org.json.JSONObject;

public class Channel extends SyncableStream {
    public final String tag;
    public final String name;
    public final String description;
    public final String imageUrl;
    public final String websiteUrl;

    public Channel(JSONObject o) {
        super(o);
        // optString without a fallback yields an empty string for missing keys, so none of these
        // fields is null.
        this.tag = o.optString("tag");
        this.name = o.optString("name");
        this.description = o.optString("description");
        this.imageUrl = o.optString("image_url");
        this.websiteUrl = o.optString("website_url");
    }

    @Override
    public final String getType() {
        return "channel";
    }

    @Override
    public final Uri getUri() {
        // The content URI is the channels URI with the iden appended as the last path segment.
        return Uri.withAppendedPath(QuatedorContract.Channels.CONTENT_URI, iden);
    }

    @Override
    public final int getIconResBase() {
        return 2130837673;
    }

    @Override
    public final int getActiveIconResBase() {
        return 2130837680;
    }

    @Override
    public final String getImageUrl() {
        return imageUrl;
    }

    @Override
    public final String getWebsiteUrl() {
        return websiteUrl;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getSubtitle() {
        // The tag serves as the subtitle under the channel name.
        return tag;
    }

    @Override
    public final String getSelection() {
        return "channel_iden=?";
    }

    @Override
    public final String[] getSelectionArgs() {
        return new String[]{iden};
    }

    @Override
    public final boolean hasPushes() {
        // Reports no pushes for this stream, unlike Chat and Device.
        return false;
    }
}
