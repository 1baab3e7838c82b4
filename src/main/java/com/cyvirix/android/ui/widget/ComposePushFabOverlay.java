/*
 * A full-size view that, once setParent has given it its ComposePushFabLayers, calls that parent's
 * hide() when tapped; before setParent is called, a tap does nothing.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.animation.Animator;
import com.cyvirix.substruct.ui.SimpleAnimatorListener;

public class ComposePushFabOverlay extends View {
	ComposePushFabLayers parent;

	public ComposePushFabOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parent != null)
					parent.hide();
			}
		});
	}

	public void setParent(ComposePushFabLayers layers) {
		parent = layers;
	}

    /**
     * Animator listener that puts the overlay back to full opacity when an animation ends.
     */
    static class ComposePushFabOverlay$2 extends SimpleAnimatorListener {
        final ComposePushFabOverlay overlay;

        ComposePushFabOverlay$2(ComposePushFabOverlay view) {
            super();
            overlay = view;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            overlay.setAlpha(1.0F);
        }
    }

    /**
     * Animator listener that sets the overlay to GONE when an animation ends, so it drops out of
     * layout and stops receiving taps.
     */
    static class ComposePushFabOverlay$3 extends SimpleAnimatorListener {
        final ComposePushFabOverlay overlay;

        ComposePushFabOverlay$3(ComposePushFabOverlay view) {
            super();
            overlay = view;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            overlay.setVisibility(View.GONE);
        }
    }
}
