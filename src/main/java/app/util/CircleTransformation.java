/*
 * Picasso transformation that crops a bitmap to a circle whose diameter is the shorter side.
 * Because the shader maps the bitmap from its origin, the circle covers the top-left square of the
 * image rather than its centre. The constant key "circle" lets Picasso cache the result apart from
 * the untransformed image.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {
    @Override
    public Bitmap transform(Bitmap bitmap) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int radius = size / 2;

        // A zero-size bitmap is returned unchanged before any output is allocated.
        if (size == 0) {
            return bitmap;
        }

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(radius, radius, radius, paint);
        // Picasso expects a transformation to recycle its input when it returns a new bitmap; the
        // identity check keeps the result itself from being recycled.
        if (bitmap != output) {
            bitmap.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "circle";
    }
}
