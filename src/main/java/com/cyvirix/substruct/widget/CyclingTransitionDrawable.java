/*
 * Shows its layers one at a time in a loop, each alone for a pause and then crossfading into the
 * next, wrapping from last to first. reset sets the timings and state and must run before the
 * first draw, since draw switches on that state. Each draw derives progress from elapsed uptime
 * and requests another draw, so the animation drives itself.
 */
package com.cyvirix.substruct.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

public class CyclingTransitionDrawable extends LayerDrawable implements Drawable.Callback {

    public enum TransitionState {
        STARTING, PAUSED, RUNNING
    }

    public CyclingTransitionDrawable(Drawable[] layers) {
        super(layers);
        drawables = layers;
    }

    protected Drawable[] drawables;

    protected int startAlpha;
    protected int endAlpha;
    protected long transitionDuration;
    protected long pauseDuration;
    protected long startTime;
    protected TransitionState state;
    protected int currentAlpha = 0;
    protected int currentIndex;

    /**
     * Restores the defaults: after a 1256 ms pause, a 320 ms fade of alpha from 0 to 255, starting
     * on the first layer.
     */
    public final void reset() {
        startAlpha = 0;
        endAlpha = 255;
        transitionDuration = 320;
        pauseDuration = 1256;
        startTime = SystemClock.uptimeMillis();
        state = TransitionState.PAUSED;
        currentIndex = 0;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        boolean done = true;
        switch (state) {
            case STARTING:
                done = false;
                state = TransitionState.RUNNING;
                break;
            case PAUSED:
                // Start the next crossfade once the pause has elapsed
                if (SystemClock.uptimeMillis() - startTime >= pauseDuration) {
                    done = false;
                    startTime = SystemClock.uptimeMillis();
                    state = TransitionState.RUNNING;
                }
                break;
        }

        if (startTime >= 0) {
            // Fraction of the fade elapsed: 160 ms into 320 ms gives 0.5 and currentAlpha 127, so
            // the current layer draws at 128 and the next at 127.
            float normalized = (float) (SystemClock.uptimeMillis() - startTime) / transitionDuration;
            done = normalized >= 1.0f;
            normalized = Math.min(normalized, 1.0f);
            currentAlpha = (int) (startAlpha + normalized * (endAlpha - startAlpha));
        }

        if (state == TransitionState.RUNNING) {
            // Wraps after the last layer, so with three layers index 2 fades into 0.
            int nextIndex = (currentIndex + 1 < drawables.length) ? currentIndex + 1 : 0;
            Drawable d1 = getDrawable(currentIndex);
            Drawable d2 = getDrawable(nextIndex);

            d1.setAlpha(255 - currentAlpha);
            d1.draw(canvas);
            // Restored to full opacity because the paused branch draws the layer without setting
            // alpha.
            d1.setAlpha(255);
            if (currentAlpha > 0) {
                d2.setAlpha(currentAlpha);
                d2.draw(canvas);
                d2.setAlpha(255);
            }

            if (done) {
                currentIndex = nextIndex;
                startTime = SystemClock.uptimeMillis();
                state = TransitionState.PAUSED;
            }
        } else {
            getDrawable(currentIndex).draw(canvas);
        }

        // Requested on every frame, paused or not, so the pause timeout keeps getting checked.
        invalidateSelf();
    }
}
