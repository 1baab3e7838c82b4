/*
 * Its intrinsic size starts at 0x0 and changes only through setSize, which neither invalidates the
 * drawable nor notifies callbacks, so callers must trigger any re-layout themselves. Alpha and
 * colour filter calls are ignored, as nothing is ever drawn.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Drawable that draws nothing but reports a configurable intrinsic size.
 */
public class PlaceholderDrawable extends Drawable {
    private int width = 0;
    private int height = 0;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
