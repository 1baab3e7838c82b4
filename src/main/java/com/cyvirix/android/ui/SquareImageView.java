/*
 * Provides an ImageView that forces a square size from its normal measurement, following the
 * aspect mode read from XML: 0 copies the width, 1 the height, 2 the smaller side and 3 the
 * larger. When the attribute is missing the mode defaults to 0.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.AttrIds;

public class SquareImageView extends AppCompatImageView {
    private int aspectMode;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.squareImageView, 0, 0);
        aspectMode = array.getInt(0, 0);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: a measured 300x200 becomes 300x300 in mode 0, 200x200 in modes 1 and 2, and
        // 300x300 in mode 3; any other mode keeps 300x200.
        if (aspectMode == 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        } else if (aspectMode == 1) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        } else if (aspectMode == 2) {
            int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(min, min);
        } else if (aspectMode == 3) {
            int max = Math.max(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(max, max);
        }
    }
}
