/*
 * Main compose button. It rotates to 135 degrees when expanded and back to 0 when collapsed, and
 * its click toggles the menu of the ComposePushFabLayers passed to setParent. Opening runs inline
 * in the click handler: the overlay becomes visible and fades in, the minis show, this button
 * expands, and both drawers get a state-3 event. Closing goes through layers.hide(). Clicks do
 * nothing until setParent has run.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.melnykov.fab.FloatingActionButton;
import android.view.View;
import com.cyvirix.android.ui.events.LeftDrawerEvent;
import com.cyvirix.android.ui.events.RightDrawerEvent;
import com.cyvirix.substruct.util.EventBus;

public class ComposePushFab extends FloatingActionButton {
    ComposePushFabLayers layers;

    public ComposePushFab(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(new ComposePushFab$1(this));
    }

    public final void expand() {
        animateRotation(135);
    }

    public final void collapse() {
        animateRotation(0);
    }

    /**
     * Rotates to an absolute angle over 200 ms, so repeated expand calls stay at 135 instead of
     * adding to the angle.
     */
    private void animateRotation(final float value) {
        if (getAnimation() != null) {
            getAnimation().cancel();
        }

        animate()
                .rotation(value)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    public void setParent(final ComposePushFabLayers layers) {
        this.layers = layers;
    }

    static class ComposePushFab$1 implements android.view.View.OnClickListener {
        ComposePushFab$1(ComposePushFab composepushfab) {
            fab = composepushfab;
        }

        @Override
        public void onClick(final View v) {
            if (fab.layers == null) {
                return;
            }
            if (fab.layers.isOverlayShown()) {
                fab.layers.hide();
            } else
            {
                ComposePushFabLayers layers;
                ComposePushFabOverlay overlay;

                layers = fab.layers;
                overlay = layers.overlay;
                // Visibility is set before the fade because isOverlayShown reads it. A second
                // click during the fade-in therefore takes the hide path.
                overlay.setVisibility(View.VISIBLE);
                if (overlay.getAnimation() != null) {
                    overlay.getAnimation().cancel();
                }
                // The overlay's own ComposePushFabOverlay$2 listener receives the animation
                // callbacks.
                overlay.animate().alpha(1.0F).setDuration(200L).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new ComposePushFabOverlay.ComposePushFabOverlay$2(overlay)).start();
                layers.minis.show();
                layers.composeFab.expand();
                EventBus.post(new LeftDrawerEvent(3));
                EventBus.post(new RightDrawerEvent(3));
            }
        }

        final ComposePushFab fab;
    }
}
