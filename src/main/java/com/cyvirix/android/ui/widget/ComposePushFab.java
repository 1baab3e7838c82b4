package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.melnykov.fab.FloatingActionButton;

public class ComposePushFab extends FloatingActionButton {
    /**
     * Set by ComposePushFabLayers. Until then, clicks are ignored.
     */
    ComposePushFabLayers layers;

    public ComposePushFab(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(new ComposePushFab$1(this));
    }

    /**
     * Expanded means rotated to 135 degrees, and collapse returns to 0.
     */
    public final void expand() {
        animateRotation(135);
    }

    public final void collapse() {
        animateRotation(0);
    }

    private void animateRotation(final float value) {
        if (getAnimation() != null) {
            getAnimation().cancel();
        }

        // Rotates to an absolute angle over 200 ms, so repeated calls do not add up.
        animate()
                .rotation(value)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    public void setParent(final ComposePushFabLayers layers) {
        this.layers = layers;
    }
}
