/*
 * Shared base for push targets that keep their latest push in a content-provider row at getUri().
 * The constructor reads the stored latest_push_iden and loads that push, and setLatestPush writes
 * it back. Reads and writes of the field both lock on the instance. Identity and hashing go
 * through getKey(). compareTo orders targets by how recent their latest push is, then by name.
 */
package app.model.push;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import app.util.CircleTransformation;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.CursorUtil;
import app.util.ImageUtils;
import app.util.RoundIconTransformation;

import com.cyvirix.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

public abstract class AbstractTarget extends BaseObject implements PushTarget {

    /**
     * Guarded by this; read through getLatestPush and replaced through setLatestPush.
     */
    private Push latestPush;

    AbstractTarget(JSONObject json) {
        super(json);

        // getUri() is abstract and runs here before subclass constructors, so overrides may only
        // rely on BaseObject fields such as iden. Any failure, such as a missing row or an
        // unloadable push, is swallowed and leaves latestPush null.
        try (Cursor cursor = ContentResolverHelper.queryRows(getUri(), new String[]{"latest_push_iden"}, null, null, null)) {
            if (cursor.moveToFirst()) {
                String latestPushIden = CursorUtil.getString(cursor, "latest_push_iden");
                if (!TextUtils.isEmpty(latestPushIden)) {
                    latestPush = Push.load(Push.pushUri(latestPushIden));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setLatestPush(Push latest) {
        // Locks on this, as getLatestPush does, so a reader sees either the old or the new push.
        synchronized (this) {
            latestPush = latest;
            ContentValues values = new ContentValues();
            // A null push is stored as an empty string, which the constructor treats as having no
            // latest push.
            values.put("latest_push_iden", latest != null ? latest.iden : "");
            try {
                ContentResolverHelper.updateRows(getUri(), values, null, null);
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AbstractTarget && getKey().equals(((AbstractTarget)obj).getKey());
    }

    @Override
    public int compareTo(PushTarget other) {
        BaseObject left = getLatestPush();
        BaseObject right = other.getLatestPush();

        if (left != null && right != null) {
            // Newer pushes sort first. The gap in seconds is truncated to int: left at 100.0 and
            // right at 105.5 gives 5, so this target goes after the other. Gaps under one second
            // give 0.
            return (int) (right.created - left.created);
        }

        // Targets with any latest push come before targets with none. Two targets without pushes
        // fall back to a case-insensitive name order.
        if (left != null) {
            return -1;
        }

        if (right != null) {
            return 1;
        }

        return getName().toLowerCase().compareTo(other.getName().toLowerCase());
    }

    @Override
    public String getKey() {
        return getIden();
    }

    public abstract int getPlaceholderResId();

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public void loadImage(ImageView imageView) {
        if (!TextUtils.isEmpty(getImageUrl())) {
            Picasso.get().load(Uri.parse(ImageUtils.getThumbnailUrl(getImageUrl()))).transform(new CircleTransformation()).into(imageView);
        } else {
            int resId = getPlaceholderResId();
            RequestCreator creator = Picasso.get().load(resId).fit();
            // The generic default drawables are drawn as they are; any other placeholder gets the
            // rounded icon transformation.
            if (resId != R.drawable.ic_default_app && resId != R.drawable.ic_default_channel && resId != R.drawable.ic_default_person) {
                creator.transform(new RoundIconTransformation(imageView));
            }
            creator.noFade().into(imageView);
        }
    }

    @Override
    public Push getLatestPush() {
        synchronized (this) {
            return latestPush;
        }
    }

    @Override
    public String getIden() {
        return iden;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + getKey() + " (" + getName() + ")";
    }
}
