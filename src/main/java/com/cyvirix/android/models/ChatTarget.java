/*
 * Describes a recipient a chat can be addressed to. It is built from a JSON object, from plain
 * values, or from an existing Chat. Only the plain-values constructor sets a drawable icon; the
 * other two leave iconRes at 0. Two targets are equal only when both normalized email and name
 * match, and the hash uses the normalized email alone, so equal targets always hash alike.
 */
package com.cyvirix.android.models;

import com.cyvirix.android.R;
import com.cyvirix.android.models.streams.Chat;
import com.cyvirix.substruct.util.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatTarget {
    public final String name, email, emailNormalized, imageUrl;
    public final boolean isUser;
    public final int iconRes;

    /**
     * The name, email, email_normalized and image_url keys are all required, and a missing one
     * throws JSONException; is_user falls back to false.
     */
    public ChatTarget(JSONObject json) throws JSONException {
        name = json.getString("name");
        email = json.getString("email");
        emailNormalized = json.getString("email_normalized");
        imageUrl = json.getString("image_url");
        iconRes = 0;
        isUser = json.optBoolean("is_user", false);
    }

    public ChatTarget(String name, String email, String emailNormalized, String imageUrl) {
        this.name = name;
        this.email = email;
        this.emailNormalized = emailNormalized;
        this.imageUrl = imageUrl;
        iconRes = R.drawable.ic_conversations_white_24dp;
        isUser = false;
    }

    public ChatTarget(Chat chat) {
        name = chat.getName();
        email = chat.with.email;
        emailNormalized = chat.with.emailNormalized;
        imageUrl = chat.with.imageUrl;
        iconRes = 0;
        // The target counts as a user only when the chat's partner has the USER type.
        isUser = chat.with.type == Chat.Type.USER;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof ChatTarget)
                && emailNormalized.equals(((ChatTarget) other).emailNormalized) && name.equals(((ChatTarget) other).name);
    }

    @Override
    public int hashCode() {
        return DataUtils.computeHash(emailNormalized);
    }
}
