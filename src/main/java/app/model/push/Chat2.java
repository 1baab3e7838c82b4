/*
 * Represents an app client as a push target, parsed from the JSON "client" object only when the
 * target is active. Pushes are selected by client_iden, and the key is the client's iden rather
 * than the target's own iden. The URI uses the target's iden under the Grants content URI. For an
 * inactive target, client is null, and every getter that reads it throws NullPointerException.
 */
package app.model.push;

import android.net.Uri;

import com.cyvirix.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import quatedor.QuatedorContract;

public final class Chat2 extends AbstractTarget {
    public final ClientInfo client;

    public Chat2(JSONObject json) throws JSONException {
        super(json);
        // active is set by the super constructor, so it must run first. For an active target,
        // getJSONObject throws JSONException when "client" is missing.
        if (active)
            client = ClientInfo.parse(json.getJSONObject("client"));
        else
            client = null;
    }

    @Override
    public String getSelection() {
        return "client_iden=?";
    }

    @Override
    public Uri getUri() {
        return Uri.withAppendedPath(QuatedorContract.Grants.CONTENT_URI, iden);
    }

    @Override
    public String getKey() {
        return client.iden;
    }

    @Override
    public String getName() {
        return client.name;
    }

    @Override
    public int getPlaceholderResId() {
        return R.drawable.ic_default_app;
    }

    @Override
    public String getDescription() {
        return client.websiteUrl;
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[] {client.iden};
    }

    @Override
    public String getImageUrl() {
        return client.imageUrl;
    }

    public static class ClientInfo {
        public final String iden;
        public final String name;
        public final String imageUrl;
        public final String websiteUrl;

        private ClientInfo(String iden, String name, String imageUrl, String websiteUrl) {
            this.iden = iden;
            this.name = name;
            this.imageUrl = imageUrl;
            this.websiteUrl = websiteUrl;
        }

        /**
         * iden and name are required, and getString throws JSONException when either is absent.
         * The image and website URLs are optional and become "" when missing.
         */
        public static ClientInfo parse(JSONObject json) throws JSONException {
            String iden = json.getString("iden");
            String name = json.getString("name");
            String imageUrl = json.optString("image_url");
            String websiteUrl = json.optString("website_url");
            return new ClientInfo(iden, name, imageUrl, websiteUrl);
        }
    }
}
