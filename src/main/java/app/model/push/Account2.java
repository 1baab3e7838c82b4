/*
 * Represents the signed-in user as a push target with the fixed key "me". Its name comes from a
 * string resource and its image from the stored profile picture. Its selection picks pushes whose
 * direction is SELF. The iden of the latest self push is kept in user settings under
 * "latest_self_push_iden", where the empty string means none. Every Account2 is equal to every
 * other, and sorting one throws.
 */
package app.model.push;

import android.text.TextUtils;
import android.widget.ImageView;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.squareup.picasso.Picasso;

import app.util.AccountUtil;
import app.util.CircleTransformation;
import app.util.ImageUtils;

public final class Account2 implements PushTarget {
    public static Account2 INSTANCE = new Account2();

    @Override
    public String getIden() {
        return "me";
    }

    @Override
    public String getName() {
        return CyvirixApplication.instance.getString(R.string.label_me);
    }

    @Override
    public String getImageUrl() {
        return AccountUtil.getProfilePic();
    }

    @Override
    public void loadImage(ImageView view) {
        // The image loads only when a profile picture URL is set; otherwise the view is left as it
        // was.
        if (!TextUtils.isEmpty(AccountUtil.getProfilePic())) {
            Picasso.get()
                    .load(ImageUtils.getThumbnailUrl(getImageUrl()))
                    .transform(new CircleTransformation())
                    .into(view);
        }
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getSelection() {
        return "direction=?";
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[] {Push.Direction.SELF.toString()};
    }

    @Override
    public Push getLatestPush() {
        String pushIden = AccountUtil.UserSettings.getString("latest_self_push_iden");
        // setLatestPush(null) stores the empty string, so a cleared value and a never-set value
        // both end here.
        if (TextUtils.isEmpty(pushIden)) {
            return null;
        }
        try {
            return Push.load(Push.pushUri(pushIden));
        } catch (Exception e) {
            // Any load failure clears the stored iden, so later calls return null at once instead
            // of retrying the failing load.
            setLatestPush(null);
            return null;
        }
    }

    @Override
    public String getKey() {
        return getIden();
    }

    @Override
    public int compareTo(PushTarget other) {
        // Any sort that compares this target throws, so it has to be kept out of sorted
        // collections.
        throw new UnsupportedOperationException("Me doesn't support sorting");
    }

    @Override
    public void setLatestPush(Push push) {
        AccountUtil.UserSettings.putString("latest_self_push_iden", push == null ? "" : push.iden);
    }

    @Override
    public boolean equals(Object obj) {
        // All instances are equal, and the hash comes from the fixed iden "me", so equals and
        // hashCode stay consistent.
        return obj instanceof Account2;
    }

    @Override
    public int hashCode() {
        return getIden().hashCode();
    }
}
