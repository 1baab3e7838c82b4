/*
 * A push read from its JSON form. The Syncable constructor reads the shared fields first, and the
 * remaining push fields follow, most falling back to an empty string. Type and direction are
 * matched to enum constants, and a thumbnail URL is derived from the image URL using the
 * notification picture size. Pushes equal and hash by iden alone, and their natural order puts the
 * newest first.
 */
package com.cyvirix.android.models.pushes;

import android.net.Uri;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.models.Syncable;
import com.cyvirix.substruct.util.Code;
import com.cyvirix.substruct.util.DataUtils;
import com.cyvirix.substruct.util.Strings;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public abstract class BasePush extends Syncable implements Comparable {
    public final boolean dismissed;

    public final String senderIden, receiverIden;
    public final String senderEmailNormalized, receiverEmailNormalized;
    public final String sourceDeviceIden, targetDeviceIden;
    public final String clientIden;
    public final String channelIden;
    public final PushType type;
    public final PushDirection direction;
    public final Set<String> awakeAppGuids;

    public final String title;
    public final String body;
    public final String url;

    public final String fileName;
    public final String fileType;
    public final int imageWidth;
    public final int imageHeight;
    public final String imageUrl;
    public String thumbnailUrl;

    public final String fileUrl;

    /**
     * The only mutable fields are this one and thumbnailUrl; Push.fromCursor sets syncState from
     * the stored row after parsing.
     */
    public int syncState;

    @SneakyThrows
    public BasePush(JSONObject json) {
        super(json);

        dismissed = json.optBoolean("dismissed");

        senderIden = json.optString("sender_iden");
        receiverIden = json.optString("receiver_iden");
        senderEmailNormalized = json.optString("sender_email_normalized");
        receiverEmailNormalized = json.optString("receiver_email_normalized");

        sourceDeviceIden = json.optString("source_device_iden");
        targetDeviceIden = json.optString("target_device_iden");
        clientIden = json.optString("client_iden");
        channelIden = json.optString("channel_iden");

        // A missing key gives null and leaves the enum null; a present value is upper-cased, so
        // "link" maps to LINK, and an unknown name makes valueOf throw IllegalArgumentException.
        final String typeStr = json.optString("type", null);
        type = typeStr != null ? PushType.valueOf(typeStr.toUpperCase(Locale.US)) : null;
        final String directionStr = json.optString("direction", null);
        direction = directionStr != null ? PushDirection.valueOf(directionStr.toUpperCase(Locale.US)) : null;

        // Stored in a set, so a GUID repeated in the JSON array is kept once.
        awakeAppGuids = new HashSet<String>();
        JSONArray awakeApps = json.optJSONArray("awake_app_guids");
        if (awakeApps != null) {
            for (int idx = 0; idx < awakeApps.length(); idx++) {
                awakeAppGuids.add(awakeApps.getString(idx));
            }
        }

        title = json.optString("title");
        body = json.optString("body");
        url = json.optString("url");

        fileName = json.optString("file_name");
        fileType = json.optString("file_type");
        fileUrl = json.optString("file_url");
        imageUrl = json.optString("image_url");

        // With no image URL the thumbnail is an empty string rather than null.
        if (Strings.isEmpty(imageUrl)) {
            thumbnailUrl = "";
        } else {
            // The dimension is truncated to whole pixels and used for both width and height.
            int thumbnailSize =
                    (int) CyvirixApplication.instance.getResources().getDimension(R.dimen.notificationBigPictureSize);
            String thumbnailSizeString = Integer.toString(thumbnailSize);
            Uri imageUri = Uri.parse(imageUrl);
            String host = imageUri.getHost();
            // For this host the size goes into query parameters; with a size of 256 the URL gets
            // w=256, h=256 and fit=max appended.
            if (host.contains("cyvirix.imgix.net")) {
                thumbnailUrl = imageUri.buildUpon()
                        .appendQueryParameter("w", thumbnailSizeString)
                        .appendQueryParameter("h", thumbnailSizeString)
                        .appendQueryParameter("fit", "max").build().toString();
            } else if (host.contains("googleusercontent.com")) {
                // For this host the size is added as a suffix, so a size of 256 turns the URL into
                // the same URL followed by "=s256".
                thumbnailUrl = Code.format("%s=s%s", imageUrl, thumbnailSizeString);
            } else {
                thumbnailUrl = imageUrl;
            }
        }
        // A width or height of -1 means the JSON gave none.
        imageWidth = json.optInt("image_width", -1);
        imageHeight = json.optInt("image_height", -1);
    }

    @Override
    public int compareTo(Object other) {
        // The other push's timestamp is compared against this one, which reverses the order. With
        // this.created 100 and other.created 200 the result is positive, so sorting places the
        // newer push first.
        return Double.valueOf(((BasePush) other).created).compareTo(created);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof BasePush) {
            return ((BasePush) object).iden.equals(this.iden);
        }
        // Anything that is not a BasePush falls back to Object identity.
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        return DataUtils.computeHash(iden);
    }

    @Override
    public String toString() {
        return "Push " + iden;
    }
}
