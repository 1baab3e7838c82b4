/*
 * ImageView whose height is capped at the push_preview_image_height dimension; the width is
 * measured normally.
 */
package com.cyvirix.substruct.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cyvirix.android.R;

public class PushPreviewImageView extends ImageView {
    public PushPreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec with AT_MOST the dimension in pixels, so the view
        // never exceeds it. getDimension returns a float that the cast truncates, for example
        // 180.7 becomes 180.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)getResources().getDimension(R.dimen.push_preview_image_height),
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
