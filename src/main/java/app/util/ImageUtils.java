/*
 * Prepares images and image URLs: toBase64Jpeg shrinks a bitmap and encodes it as text,
 * drawableToBitmap turns any drawable into a bitmap, and the URL helpers append size parameters
 * understood by the image hosts they recognize. getImagePreviewUrl and getThumbnailUrl read a
 * pixel size from dimension resources and pass it to resizeImageUrl, which returns the URL
 * unchanged for other hosts.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;

import java.io.ByteArrayOutputStream;

public final class ImageUtils {
    public static String toBase64Jpeg(Bitmap bitmap, int maxLongSide) {
        // Bitmaps whose longer side is within the limit are encoded at their own size.
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxLongSide) {
            // The factor comes from the longer side, so the aspect ratio holds; e.g. 4000x3000
            // with maxLongSide 1000 gives 0.25 and a 1000x750 bitmap. Square bitmaps take the
            // height branch with the same result.
            float scaleFactor = bitmap.getWidth() > bitmap.getHeight() ? (float)maxLongSide / bitmap.getWidth() : (float)maxLongSide / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scaleFactor), (int)(bitmap.getHeight() * scaleFactor), true);
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 80 of 100; NO_WRAP keeps the Base64 text on one line with no newline characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            // The drawable's own backing bitmap is returned, so the caller shares it with the
            // drawable.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            // ARGB_4444 stores 4 bits per channel, so colors are coarser than in the drawable's
            // source.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable paints into whatever bounds it had
            // before.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    // Returns an URL to the image sized for preview purposes
    public static String getImagePreviewUrl(String imageUrl) {
        // Null or empty input gives null rather than a URL.
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        Resources resources = CyvirixApplication.instance.getResources();
        return resizeImageUrl(imageUrl, resources.getDimensionPixelSize(R.dimen.image_preview_long_side));
    }

    public static String resizeImageUrl(String imageUrl, int size) {
        String sizeString = Integer.toString(size);
        Uri uri = Uri.parse(imageUrl);

        String host = uri.getHost();

        // Host-less URLs, such as relative paths, pass through unchanged.
        if (TextUtils.isEmpty(host)) {
            return imageUrl;
        }

        if (host.contains("images.sender.example")) {
            // Appends w and h, both the requested size, and fit=max; e.g. size 200 adds
            // w=200&h=200&fit=max to any existing query.
            uri = uri.buildUpon()
                    .appendQueryParameter("w", sizeString)
                    .appendQueryParameter("h", sizeString)
                    .appendQueryParameter("fit", "max")
                    .build();
            return uri.toString();
        }

        if (host.contains("googleusercontent.com") || host.contains("ggpht")) {
            // Appends the size directly to the URL text, e.g. a URL ending in /photo with size 96
            // becomes /photo=s96.
            return LocaleFormat.format("%s=s%s", imageUrl, sizeString);
        }

        // Unrecognized hosts get the URL back as given, with no size applied.
        return imageUrl;
    }

    public static String getThumbnailUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        Resources resources = CyvirixApplication.instance.getResources();
        return resizeImageUrl(imageUrl, resources.getDimensionPixelSize(R.dimen.thumbnail_long_side));
    }
}
