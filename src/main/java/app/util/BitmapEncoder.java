/*
 * Turns a bitmap into a small square JPEG as a Base64 string and shrinks the square until the
 * string fits a character limit. The image is scaled to fit, centred on an opaque background,
 * compressed at quality 80 and encoded without line breaks. If the encoded string is longer than
 * maxSize, the whole process runs again with a square 16 pixels smaller.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public final class BitmapEncoder {
    public static String encodeBitmap(Bitmap bitmap) {
        // Uses the default dark background with a 96-pixel square and the 3328-character limit.
        return encodeBitmapAtSize(bitmap, Color.rgb(28, 55, 65), 96);
    }

    public static String encodeBitmapWithBackground(Bitmap bitmap, int bgColor) {
        return encodeBitmapWithLimit(bitmap, bgColor, 96, 3328);
    }

    public static String encodeBitmapAtSize(Bitmap bitmap, int background, int requiredSize) {
        return encodeBitmapWithLimit(bitmap, background, requiredSize, 3328);
    }

    /**
     * Null input returns null. Each retry rescales from the original bitmap rather than from the
     * last result: a 96 square that encodes too long is tried again at 80, then at 64, and so on.
     */
    public static String encodeBitmapWithLimit(Bitmap bitmap, int background, int requiredSize, int maxSize) {
        if (bitmap == null) {
            return null;
        }

        Bitmap scaled = bitmap;
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > requiredSize) {
            // Scaled to fit, keeping the aspect ratio, so 200x50 at 96 becomes 96x24.
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            int newWidth = Math.max(1, bitmap.getWidth() * requiredSize / longest);
            int newHeight = Math.max(1, bitmap.getHeight() * requiredSize / longest);

            scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }

        // RGB_565 has no alpha channel, so the canvas is filled opaque first and any transparent
        // parts of the source end up showing the background colour.
        Bitmap bitmap2 = Bitmap.createBitmap(requiredSize, requiredSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap2);

        // A background of 0 counts as unset and gives white; any other colour is drawn with only
        // its RGB parts at full opacity.
        if (background != 0) {
            canvas.drawARGB(0xFF, Color.red(background), Color.green(background), Color.blue(background));
        } else {
            canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);
        }

        // The image is centered: 96x24 on a 96 canvas gives offsets 0 and 36.
        canvas.drawBitmap(scaled, (requiredSize - scaled.getWidth()) / 2, (requiredSize - scaled.getHeight()) / 2, null);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, stream);

        String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
        if (encodedImage.length() > maxSize) {
            return encodeBitmapWithLimit(bitmap, background, requiredSize - 16, maxSize);
        } else {
            return encodedImage;
        }
    }
}
