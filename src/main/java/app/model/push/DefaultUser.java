/*
 * Represents the fixed "all of my devices" choice as a push target. It has a constant iden, a name
 * taken from a string resource, and a bundled drawable as its icon. It has no selection, no
 * arguments and no latest push, and storing a latest push does nothing. compareTo returns -1 for
 * every argument, so sorts place it before the other targets.
 */
package app.model.push;

import android.widget.ImageView;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.squareup.picasso.Picasso;

import app.util.RoundIconTransformation;

public final class DefaultUser implements PushTarget {
    public static DefaultUser INSTANCE = new DefaultUser();

    @Override
    public String getIden() {
        return "all-of-my-devices";
    }

    @Override
    public String getName() {
        return CyvirixApplication.instance.getString(R.string.label_all_devices_target);
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public void loadImage(ImageView view) {
        // This loads a bundled drawable instead of a URL, resized to fit the view and rounded by
        // the transformation.
        Picasso.get()
                .load(R.drawable.ic_everything)
                .fit()
                .transform(new RoundIconTransformation(view))
                .into(view);
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getSelection() {
        // An empty selection goes with a zero-length argument array, so the two stay matched.
        return "";
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[0];
    }

    @Override
    public Push getLatestPush() {
        return null;
    }

    @Override
    public String getKey() {
        return getIden();
    }

    @Override
    public int compareTo(PushTarget other) {
        return -1;
    }

    @Override
    public void setLatestPush(Push push) {

    }

    @Override
    public boolean equals(Object obj) {
        // All instances are equal, and the hash comes from the fixed iden, so equals and hashCode
        // stay consistent.
        return obj instanceof DefaultUser;
    }

    @Override
    public int hashCode() {
        return getIden().hashCode();
    }
}
