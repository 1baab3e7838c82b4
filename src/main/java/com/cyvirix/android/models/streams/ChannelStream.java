/*
 * Channel stream model built from a JSON object. fromJson reads the shared syncable fields through
 * Syncable.parseBase, then reads the channel's own string fields, and passes all of them to the
 * private constructor. The Stream methods expose those fields, a content URI keyed by the iden,
 * and a selection that limits query rows to this channel.
 */
package com.cyvirix.android.models.streams;

import android.net.Uri;

import com.cyvirix.android.models.Syncable;
import com.cyvirix.android.providers.quatedor.QuatedorContract$Channels;
import com.cyvirix.substruct.app.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelStream extends BaseStream implements Comparable<ChannelStream> {
    public final String tag;
    public final String name;
    public final String description;
    public final String imageUrl;
    public final String websiteUrl;

    @Override
    public int compareTo(ChannelStream other) {
        // Orders channels by name, ignoring case, using the default locale. For example, "beta"
        // sorts before "Gamma" because "beta" is less than "gamma".
        return name.toLowerCase().compareTo(other.name.toLowerCase());
    }

    private ChannelStream(Syncable syncable, String tag, String name, String description,
                          String imageUrl, String websiteUrl) {
        super(syncable.iden, syncable.created, syncable.modified, syncable.deleted, syncable.active);
        this.tag = tag;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.websiteUrl = websiteUrl;
    }

    @Override
    public final Uri getUri() {
        return Uri.withAppendedPath(QuatedorContract$Channels.CONTENT_URI, iden);
    }

    @Override
    public final int getIconId() {
        return 2130837734;
    }

    @Override
    public final int getSmallIconId() {
        return 2130837703;
    }

    @Override
    public final String getImageUrl() {
        return imageUrl;
    }

    @Override
    public final String getTypeLabel() {
        return BaseApplication.context.getString(2131558546);
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getTag() {
        return tag;
    }

    @Override
    public final String getSelection() {
        // Works with getSelectionArgs: its single placeholder is bound to this channel's iden, so
        // a query matches only rows whose channel_iden equals it.
        return "channel_iden=?";
    }

    @Override
    public final String[] getSelectionArgs() {
        return new String[]{iden};
    }

    public static ChannelStream fromJson(JSONObject json) throws JSONException {
        Syncable base = Syncable.parseBase(json);

        // optString returns an empty string instead of throwing when a key is absent, so a missing
        // channel field never fails the parse.
        String tag = json.optString("tag");
        String name = json.optString("name");
        String description = json.optString("description");
        String imageUrl = json.optString("image_url");
        String websiteUrl = json.optString("website_url");

        return new ChannelStream(base, tag, name, description, imageUrl, websiteUrl);
    }
}
