/*
 * Turns a bitmap into a Base64 JPEG of a square icon small enough for a mirror message. The bitmap
 * is scaled to fit the square with its aspect ratio kept, centered on a solid background,
 * compressed and encoded. If the text exceeds 3328 characters, the square shrinks and the work
 * repeats.
 */
package com.cyvirix.android.notifications.mirroring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Icon {
    private static final int DEFAULT_ICON_EDGE_SIZE = 96;
    private static final int MAX_ICON_SIZE_BYTES = 3328;
    private static final int ICON_COMPRESSION_QUALITY = 80;

    public static String encodeIcon(Bitmap bitmap) {
        return encodeIconWithSize(bitmap, DEFAULT_ICON_EDGE_SIZE);
    }

    // Shrinks the square by 16 pixels per pass until the Base64 form fits the limit.
    public static String encodeIconWithSize(Bitmap bitmap, int maxSize) {
        String encodedBitmap;
        do {
            if (bitmap == null) return null;

            Bitmap scaled = bitmap;
            if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
                int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
                // Example: a 200x100 bitmap with maxSize 96 gives longest 200, nw = 200*96/200 =
                // 96 and nh = 100*96/200 = 48; Math.max keeps a very thin side at least 1 pixel.
                int nw = Math.max(1, bitmap.getWidth() * maxSize / longest);
                int nh = Math.max(1, bitmap.getHeight() * maxSize / longest);
                scaled = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
            }

            // RGB_565 has no alpha, so the opaque fill shows wherever the scaled image leaves
            // space or is transparent.
            Bitmap square = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(square);
            canvas.drawARGB(255, 28, 55, 65);
            // The division is on ints before widening to float; in the 96x48 example the image
            // lands at left 0, top 24.
            float left = (maxSize - scaled.getWidth()) / 2;
            float top = (maxSize - scaled.getHeight()) / 2;
            canvas.drawBitmap(scaled, left, top, null);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            square.compress(Bitmap.CompressFormat.JPEG, ICON_COMPRESSION_QUALITY, byteStream);
            encodedBitmap = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);

            if (encodedBitmap.length() > MAX_ICON_SIZE_BYTES) {
                maxSize -= 16;
            }
        } while (encodedBitmap.length() > MAX_ICON_SIZE_BYTES);
        return encodedBitmap;
    }
}
