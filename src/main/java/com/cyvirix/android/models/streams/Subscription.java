package com.cyvirix.android.models.streams;

import android.net.Uri;

import quatedor.QuatedorContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's subscription to a channel; it stands for that channel's pushes.
 */
public class Subscription extends SyncableStream {
    public final Channel channel;

    public Subscription(JSONObject o) throws JSONException {
        super(o);
        this.channel = new Channel(o.getJSONObject("channel"));
    }

    @Override
    public final String getType() {
        return "subscription";
    }

    @Override
    public final Uri getUri() {
        return Uri.withAppendedPath(QuatedorContract.Subscriptions.CONTENT_URI, iden);
    }

    @Override
    public final int getIconResBase() {
        return channel.getIconResBase();
    }

    @Override
    public final int getActiveIconResBase() {
        return channel.getActiveIconResBase();
    }

    @Override
    public final String getImageUrl() {
        return channel.imageUrl;
    }

    @Override
    public final String getWebsiteUrl() {
        return channel.websiteUrl;
    }

    @Override
    public final String getName() {
        return channel.name;
    }

    @Override
    public final String getSubtitle() {
        return channel.tag;
    }

    @Override
    public final String getSelection() {
        return channel.getSelection();
    }

    @Override
    public final String[] getSelectionArgs() {
        return channel.getSelectionArgs();
    }

    @Override
    public final boolean hasPushes() {
        return true;
    }
}
