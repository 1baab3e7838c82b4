/*
 * Channel subscription target. The subscription iden locates its row, while the nested channel
 * profile supplies the key, name, tag, image and query filter.
 */
package app.model.push;

import android.net.Uri;

import com.cyvirix.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import quatedor.QuatedorContract;

public final class Channel2 extends AbstractTarget {

    public final Channel profile;

    public Channel2(JSONObject json) throws JSONException {
        super(json);
        // Only active subscriptions carry a parsed profile; the profile-backed getters below rely
        // on it being present.
        if (active) {
            profile = new Channel(json.getJSONObject("channel"));
        } else {
            profile = null;
        }
    }

    @Override
    public String getSelection() {
        return "channel_iden=?";
    }

    @Override
    public Uri getUri() {
        return Uri.withAppendedPath(QuatedorContract.Subscriptions.CONTENT_URI, iden);
    }

    @Override
    public String getKey() {
        // Keyed by channel iden rather than subscription iden, so in AbstractTarget two
        // subscriptions to the same channel compare equal.
        return profile.iden;
    }

    @Override
    public String getName() {
        return profile.name;
    }

    @Override
    public int getPlaceholderResId() {
        return R.drawable.ic_default_channel;
    }

    @Override
    public String getDescription() {
        return profile.tag;
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{ profile.iden };
    }

    @Override
    public String getImageUrl() {
        return profile.imageUrl;
    }
}
