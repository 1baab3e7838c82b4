/*
 * Welcome header that fades out and slides up as progress moves from 0 to 1. setProgress reshapes
 * progress with a decelerate curve, sets alpha from it, and moves the logo by a dimension scaled
 * by the curve and the copy by half that.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

public class WelcomeView extends FrameLayout {
    View logo;
    View copy;

    public WelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Welcome layout
        inflate(context, 2130903181, this);
        ButterKnife.bind(this);
    }

    public void setProgress(float progress) {
        // Decelerate the progress
        DecelerateInterpolator interpolator = new DecelerateInterpolator(2.0f);
        // With factor 2 the curve is 1 - (1 - p)^4. Example: p = 0.5 gives 0.9375, so alpha
        // becomes 0.0625 and the logo moves 0.9375 of the dimension.
        progress = interpolator.getInterpolation(progress);

        // Adjust the alpha
        setAlpha(1.0f - progress);

        // Offset the logo, and the copy by half as much
        int offset = (int) (getResources().getDimension(2131296485) * progress);
        logo.setTranslationY(offset);
        copy.setTranslationY(offset * 0.5f);
    }
}
