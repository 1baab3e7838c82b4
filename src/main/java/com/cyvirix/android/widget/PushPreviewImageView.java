/*
 * Image view whose measured height is capped at the R.dimen.one_dp dimension, while width follows
 * the parent's spec unchanged.
 */
package com.cyvirix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvirix.android.R;

public class PushPreviewImageView extends ImageView {
    public PushPreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int one_dp = (int) getResources().getDimension(R.dimen.one_dp);
        // Replaces the parent's height spec; the cast truncates the pixel float from getDimension.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(one_dp, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
