/*
 * One page dot whose inner circle is shown for the selected page and gone otherwise.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

public class LoginPagerIndicator extends FrameLayout {
    View mInnerCircle;

    public LoginPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, 2130903174, this);
        ButterKnife.bind(this);
    }

    @Override
    public void setSelected(boolean selected) {
        // Each selection restarts the fade from fully transparent to opaque over 250 ms.
        // Deselecting cancels any animation attached to the circle and removes the circle from
        // layout.
        if (selected) {
            mInnerCircle.setVisibility(0);
            mInnerCircle.setAlpha(0.0F);
            mInnerCircle.animate().alpha(1.0F).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            Animation anim = mInnerCircle.getAnimation();
            if (anim != null) {
                anim.cancel();
            }
            mInnerCircle.setVisibility(8);
        }
    }
}
