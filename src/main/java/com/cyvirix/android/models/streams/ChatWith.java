package com.cyvirix.android.models.streams;

import java.util.Locale;

import org.json.JSONObject;

public class ChatWith {
    public final String email;
    public final String emailNormalized;
    public final String iden;
    public final String imageUrl;
    public final String name;
    public final Chat.Type type;

    /**
     * Missing string fields default to "" and the type defaults to EMAIL. A type not in Chat.Type
     * makes valueOf throw IllegalArgumentException.
     */
    public ChatWith(JSONObject o) {
        this.email = o.optString("email", "");
        this.emailNormalized = o.optString("email_normalized", "");
        this.iden = o.optString("iden", "");
        this.imageUrl = o.optString("image_url", "");
        this.name = o.optString("name", "");
        this.type = Chat.Type.valueOf(o.optString("type", "email").toUpperCase(Locale.US));
    }
}
