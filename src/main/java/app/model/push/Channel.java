/*
 * Represents a channel as a push target built from JSON, on top of the fields AbstractTarget
 * reads. Its selection matches pushes whose channel_iden equals the channel's iden, and its URI
 * sits under the Channels content URI. The description comes from the description field, with the
 * tag as a fallback.
 */
package app.model.push;

import android.net.Uri;

import com.cyvirix.android.R;

import app.util.StringUtils;

import org.json.JSONObject;

import quatedor.QuatedorContract;

public final class Channel extends AbstractTarget {
    public final String tag;
    public final String name;
    public final String description;
    public final String imageUrl;
    public final String websiteUrl;

    public Channel(JSONObject json) {
        super(json);
        // optString gives the empty string for a missing key, so an absent key never leaves these
        // fields null.
        tag = json.optString("tag");
        name = json.optString("name");
        description = json.optString("description");
        imageUrl = json.optString("image_url");
        websiteUrl = json.optString("website_url");
    }

    @Override
    public String getSelection() {
        return "channel_iden=?";
    }

    @Override
    public Uri getUri() {
        return Uri.withAppendedPath(QuatedorContract.Channels.CONTENT_URI, iden);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPlaceholderResId() {
        return R.drawable.ic_default_channel;
    }

    @Override
    public String getDescription() {
        // The description is tried first and the tag second, so a channel with no description
        // shows its tag.
        return StringUtils.firstNonEmpty(description, tag);
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[] {iden};
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }
}
