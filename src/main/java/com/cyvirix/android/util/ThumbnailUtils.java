/*
 * Loads circular or rounded thumbnails into ImageViews with Picasso for streams, email contacts
 * and the signed-in user. When no image URL exists, bundled drawables are used instead. URL images
 * go through toThumbnailUri, which adds sizing parameters for two known image hosts.
 * clearThumbnail cancels a pending load for a view before blanking it.
 */
package com.cyvirix.android.util;

import android.content.res.Resources;
import android.net.Uri;
import android.widget.ImageView;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.auth.User;
import com.cyvirix.android.models.EmailContact;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.substruct.util.Strings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.CircleTransformation;
import app.util.RoundIconTransformation;

/**
 * Utility methods for dealing with Picasso.
 */
public class ThumbnailUtils {

    /**
     * A null stream leaves the view untouched. The stream's icon resource also serves as the error
     * image when its URL fails to load.
     */
    public static void loadStreamThumbnail(Stream stream, ImageView target) {
        if (stream != null) {
            String imageUrl = stream.getImageUrl();

            if (Strings.isEmpty(imageUrl)) {
                loadResourceIcon(stream.getIconResBase(), target);
            } else {
                loadUrlThumbnail(target, imageUrl, stream.getIconResBase());
            }
        }
    }

    private static void loadResourceIcon(int resource, ImageView target) {
        // A resource id of 0 means there is no icon, so nothing is loaded and the view keeps
        // whatever it showed before.
        if (resource != 0) {
            Picasso.get()
                    .load(resource)
                    .fit()
                    .transform(new RoundIconTransformation(target))
                    .into(target);
        }
    }

    public static void loadUrlThumbnail(ImageView target, String url, int errorResource) {
        RequestCreator loader = Picasso.get()
                .load(toThumbnailUri(url))
                .transform(new CircleTransformation());

        // When 0 is passed, no error drawable is set, so a failed URL load shows no fallback icon.
        if (errorResource != 0) {
            loader.error(errorResource);
        }

        loader.into(target);
    }

    public static Uri toThumbnailUri(String imageUrl) {
        // Thumbnail dimensions in pixels
        Resources resources = CyvirixApplication.instance.getResources();
        // getDimension already returns pixels, and both casts truncate. For example, 96.5px with
        // density 2.625 becomes 96 and 2, giving w=96, h=96 and dpr=2.
        final int dimen = (int) resources.getDimension(R.dimen.thumbnail_dimen);
        final int dpr = (int) resources.getDisplayMetrics().density;
        final String dimenString = String.valueOf(dimen);
        final String dprString = String.valueOf(dpr);

        // A URL without a host, such as a relative path, gives a null host and is returned exactly
        // as parsed.
        Uri uri = Uri.parse(imageUrl);

        final String host = uri.getHost();
        // Requests a square crop of dimen by dimen pixels and passes the device pixel ratio as a
        // separate parameter.
        if (host != null && host.contains("images.example")) {
            uri = uri.buildUpon()
                    .appendQueryParameter("fit", "crop")
                    .appendQueryParameter("crop", "faces")
                    .appendQueryParameter("w", dimenString)
                    .appendQueryParameter("h", dimenString)
                    .appendQueryParameter("dpr", dprString)
                    .build();
        } else if (host != null && host.contains("googleusercontent.com")) {
            // This host takes a single size parameter, sz, set to the same pixel dimension.
            uri = uri.buildUpon()
                    .appendQueryParameter("sz", dimenString)
                    .build();
        }

        return uri;
    }

    /**
     * A contact without a photo shows the user icon.
     */
    public static void showEmailContactThumbnail(EmailContact contact, ImageView target) {
        if (contact.thumbnailUri == null) {
            loadResourceIcon(R.drawable.ic_user, target);
        } else {
            // If a contact photo fails to load, it falls back to the same user icon shown when
            // there is no photo.
            Picasso.get().load(contact.thumbnailUri).transform(new CircleTransformation()).error(R.drawable.ic_user).into(target);
        }
    }

    /**
     * Stops any load into the target and leaves it empty.
     */
    public static void clearThumbnail(ImageView target) {
        // Cancelling first stops an earlier load from finishing later and filling the view after
        // it has been cleared.
        Picasso.get().cancelRequest(target);
        target.setImageDrawable(null);
    }

    public static void loadUserThumbnail(ImageView target) {
        String profilePic = User.getProfilePic();

        if (Strings.isEmpty(profilePic)) {
            loadResourceIcon(R.drawable.ic_user, target);
        } else {
            // Passing 0 means a broken profile URL shows no fallback icon.
            loadUrlThumbnail(target, profilePic, 0);
        }
    }
}
