/*
 * Represents a chat with one contact as a push target, where the contact is parsed from the JSON
 * "with" object. Pushes are selected when either the sender's or the receiver's normalized email
 * equals the contact's normalized email. That email is also the target's key. The URI uses the
 * chat's own iden under the Contacts content URI. The name prefers the contact's display name over
 * the email.
 */
package app.model.push;

import android.net.Uri;

import com.cyvirix.android.R;

import java.util.Locale;

import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import quatedor.QuatedorContract;

public final class Chat extends AbstractTarget {
    public final Contact contact;

    public Chat(JSONObject json) throws JSONException {
        super(json);
        // When "with" is absent, contact stays null, and getKey, getName, getDescription,
        // getSelectionArgs and getImageUrl then throw NullPointerException when they dereference
        // it.
        if (json.has("with")) {
            contact = new Contact(json.getJSONObject("with"));
        } else {
            contact = null;
        }
    }

    @Override
    public String getSelection() {
        return "sender_email_normalized=? OR receiver_email_normalized=?";
    }

    @Override
    public Uri getUri() {
        // This uses the chat's own iden, not contact.iden.
        return Uri.withAppendedPath(QuatedorContract.Contacts.CONTENT_URI, iden);
    }

    @Override
    public String getKey() {
        return contact.emailNormalized;
    }

    @Override
    public String getName() {
        return StringUtils.firstNonEmpty(contact.displayName, contact.email);
    }

    @Override
    public int getPlaceholderResId() {
        return R.drawable.ic_default_person;
    }

    @Override
    public String getDescription() {
        return contact.email;
    }

    @Override
    public String[] getSelectionArgs() {
        // The same value fills both placeholders of getSelection, one for the sender column and
        // one for the receiver column.
        return new String[] {contact.emailNormalized, contact.emailNormalized};
    }

    @Override
    public String getImageUrl() {
        return contact.imageUrl;
    }

    public static class Contact {
        public final String email;
        public final String emailNormalized;
        public final String iden;
        public final String imageUrl;
        public final String displayName;
        public final ContactType type;

        /**
         * Every string field defaults to "" when its key is missing.
         */
        Contact(JSONObject json) {
            email = json.optString("email", "");
            emailNormalized = json.optString("email_normalized", "");
            iden = json.optString("iden", "");
            imageUrl = json.optString("image_url", "");
            displayName = json.optString("name", "");
            // A missing type means EMAIL, and the value is upper-cased before lookup, so "user"
            // becomes USER. Any other name makes valueOf throw IllegalArgumentException, which
            // aborts construction of the whole Chat.
            type = ContactType.valueOf(json.optString("type", "email").toUpperCase(Locale.US));
        }
    }

    public enum ContactType {
        EMAIL,
        USER,
    }
}
