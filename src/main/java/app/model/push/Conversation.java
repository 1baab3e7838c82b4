/*
 * Message thread parsed from JSON: an id, a required recipients array and an optional latest
 * message. The display helpers treat a single recipient specially and use that recipient's name
 * and avatar; any other count is shown as a group.
 */
package app.model.push;

import android.widget.ImageView;

import app.util.StringUtils;

import com.cyvirix.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Conversation {

    public final JSONObject json;
    public final String iden;
    public final List<Recipient> recipients = new ArrayList<>();
    public final ThreadMessage latest;

    public Conversation(JSONObject json) throws JSONException {
        this.json = json;
        // Identity comes from the id key; equals and hashCode use only this value.
        this.iden = json.getString("id");
        JSONArray recipientArray = json.getJSONArray("recipients");
        for (int i = 0; i < recipientArray.length(); i++) {
            // getJSONObject throws if any entry is not an object, which fails the whole
            // conversation.
            recipients.add(new Recipient(recipientArray.getJSONObject(i)));
        }
        if (json.has("latest")) {
            latest = new ThreadMessage(json.getJSONObject("latest"));
        } else {
            latest = null;
        }
    }

    public String getRecipientNames() {
        if (recipients.size() == 1) {
            return recipients.get(0).name;
        } else {
            // With names x and y this yields "x, y"; with no recipients it joins an empty array.
            String[] names = new String[recipients.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = recipients.get(i).name;
            }
            return StringUtils.joinNonEmpty(", ", names);
        }
    }

    public void showAvatar(ImageView imageView) {
        if (recipients.size() == 1) {
            recipients.get(0).loadImage(imageView);
        } else {
            // Zero recipients and several recipients both get the group placeholder.
            Picasso.get().load(R.drawable.ic_default_group).noFade().fit().into(imageView);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Conversation && iden.equals(((Conversation) obj).iden);
    }

    @Override
    public int hashCode() {
        return iden.hashCode();
    }

    @Override
    public String toString() {
        return Conversation.class.getSimpleName() + " " + iden;
    }
}
