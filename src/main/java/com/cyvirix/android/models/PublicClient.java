/*
 * An immutable client description parsed from JSON. The consent screen uses it to show the
 * client's name and image and to carry the client's id into the approval.
 */
package com.cyvirix.android.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a publicly visible OAuth2 client.
 */
public class PublicClient {
    public final String clientId;
    public final String name;
    public final String imageUrl;
    public final String websiteUrl;

    private PublicClient(String clientId, String name, String imageUrl, String websiteUrl) {
        this.clientId = clientId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.websiteUrl = websiteUrl;
    }

    /**
     * client_id and name are required and throw JSONException when missing. image_url and
     * website_url fall back to an empty string through optString.
     */
    public static PublicClient fromJson(JSONObject json) throws JSONException {
        String clientId = json.getString("client_id");
        String name = json.getString("name");
        String imageUrl = json.optString("image_url");
        String websiteUrl = json.optString("website_url");
        return new PublicClient(clientId, name, imageUrl, websiteUrl);
    }
}
