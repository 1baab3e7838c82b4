/*
 * Picasso transformation that draws a tinted icon on a coloured circle. The output size is either
 * fixed at construction or, with an ImageView, read from the view's measured size each time
 * transform runs, so the view must already be measured. The source is scaled to fit the middle 60%
 * of the output, centred with its aspect ratio kept, and painted in the tint colour. Colours are
 * passed as resource IDs and resolved to colour values in the constructor, with white on gray3 as
 * the defaults.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;

public class RoundIconTransformation implements Transformation {
    private final int backgroundColor;
    /**
     * Not final because the view-based form overwrites width and height on every transform.
     */
    private int height;
    private final int tintColor;
    private int width;
    private final ImageView view;

    public RoundIconTransformation(int width, int height) {
        this(width, height, android.R.color.white, R.color.gray3);
    }

    public RoundIconTransformation(int width, int height, int tintColor, int backgroundColor) {
        view = null;
        this.width = width;
        this.height = height;
        this.tintColor = CyvirixApplication.instance.getResources().getColor(tintColor);
        this.backgroundColor = CyvirixApplication.instance.getResources().getColor(backgroundColor);
    }

    public RoundIconTransformation(ImageView view) {
        this(view, android.R.color.white, R.color.gray3);
    }

    public RoundIconTransformation(ImageView view, int tintColor, int backgroundColor) {
        this.view = view;
        this.tintColor = view.getResources().getColor(tintColor);
        this.backgroundColor = view.getResources().getColor(backgroundColor);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        if (view != null) {
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }

        // The circle's radius and centre come from the width alone: a 100x100 output gives radius
        // 50 centred at (50,50), touching all four edges.
        final int radius = width / 2;
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint circlePaint = new Paint();

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(backgroundColor);
        circlePaint.setFilterBitmap(true);
        final Paint iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        // SRC_ATOP keeps the icon's alpha but replaces its colour with the tint, so any icon
        // becomes a flat shape in tintColor.
        iconPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
        iconPaint.setFilterBitmap(true);
        final int outputWidth = width;
        final int outputHeight = height;
        final RectF source = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Insets the target by 20% on each side: a 100x100 output gives the rectangle
        // (20,20)-(80,80), and CENTER scales the source uniformly to fit inside it.
        final RectF target = new RectF((int) (outputWidth * 0.2), (int) (outputHeight * 0.2), (int) (outputWidth * 0.8), (int) (outputHeight * 0.8));
        final Matrix matrix = new Matrix();
        matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        canvas.drawCircle(radius, radius, radius, circlePaint);
        canvas.drawBitmap(bitmap, matrix, iconPaint);
        // Follows Picasso's rule that the input is recycled when a new bitmap is returned.
        if (bitmap != output) {
            bitmap.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // The key combines the resolved tint and background colours, so Picasso caches each colour
        // pairing separately.
        return LocaleFormat.format("roundIcon:%1$s,%2$s", tintColor, backgroundColor);
    }
}
