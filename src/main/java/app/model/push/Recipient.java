/*
 * Conversation participant built either from JSON or from explicit values, with avatar loading;
 * identity depends only on the address.
 */
package app.model.push;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import app.util.CircleTransformation;
import app.util.ImageUtils;

import com.cyvirix.android.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public final class Recipient {

    public final String name;
    public final String address;
    public final String number;
    public final String imageUrl;

    Recipient(JSONObject json) throws JSONException {
        // name, address and number are required and throw JSONException when missing; image_url
        // yields null when absent.
        this.name = json.getString("name");
        this.address = json.getString("address");
        this.number = json.getString("number");
        this.imageUrl = json.optString("image_url", null);
    }

    public Recipient(String name, String address, String number, String imageUrl) {
        this.name = name;
        this.address = address;
        this.number = number;
        this.imageUrl = imageUrl;
    }

    public void loadImage(ImageView imageView) {
        // A non-empty image URL is loaded as a circular thumbnail; otherwise the default person
        // drawable fills the view without a fade.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(Uri.parse(ImageUtils.getThumbnailUrl(imageUrl))).transform(new CircleTransformation()).into(imageView);
        } else {
            Picasso.get().load(R.drawable.ic_default_person).noFade().fit().into(imageView);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two recipients with the same address are equal even when their names or numbers differ.
        return obj instanceof Recipient && address.equals(((Recipient) obj).address);
    }

    @Override
    public int hashCode() {
        // Guards a null address, which the public constructor can supply.
        return address == null ? 0 : address.hashCode();
    }

    @Override
    public String toString() {
        return Recipient.class.getSimpleName() + " " + name + " (" + number + ")";
    }
}
