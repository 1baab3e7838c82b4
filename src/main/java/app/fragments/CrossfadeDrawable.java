/*
 * Cycles through its layers by holding one layer still for a pause and then cross-fading it into
 * the next, wrapping after the last. start() sets the timings and puts the drawable in its paused
 * phase at layer 0. Each draw() moves a small state machine forward on the uptime clock, derives
 * the blend alpha and paints one layer, or two during a fade. Because draw() ends by invalidating
 * itself, frames keep coming and the clock is checked on every frame.
 */
package app.fragments;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

public class CrossfadeDrawable extends LayerDrawable {
    protected Drawable[] layers;
    protected int currentIndex;
    /**
     * Alpha of the incoming layer in 0..255; the outgoing layer is drawn with 255 minus this
     * value, so the two always sum to fully opaque.
     */
    protected int blendAlpha = 0;

    /**
     * Uptime at which the current pause or fade began; it is reset at each phase change, so one
     * field times both phases.
     */
    protected long startTime;
    protected long duration;
    protected long pauseDuration;
    protected int startAlpha;
    protected int endAlpha;
    protected TransitionState state;

    public CrossfadeDrawable(Drawable[] layers) {
        super(layers);
        this.layers = layers;
    }

    /**
     * Each cycle begins with layer 0 held still for pauseDuration, because the state is set to
     * PAUSED here rather than RUNNING.
     */
    public void start(long duration, long pauseDuration) {
        // Setup crossfade
        startAlpha = 0;
        endAlpha = 255;
        this.duration = duration;
        this.pauseDuration = pauseDuration;

        // Start the transition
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
                state = TransitionState.RUNNING;
                done = false;
                break;
            case PAUSED:
                // The pause ends on the first frame drawn after pauseDuration has passed;
                // startTime is then reset so the fade is timed from zero.
                if (SystemClock.uptimeMillis() - startTime < pauseDuration) {
                    done = true;
                } else {
                    startTime = SystemClock.uptimeMillis();
                    state = TransitionState.RUNNING;
                    done = false;
                }
                break;
        }

        if (startTime >= 0) {
            // Fade progress as a fraction of duration, capped at 1. Example: duration 1000 and 500
            // ms elapsed give 0.5, so blendAlpha = (int)(0 + 0.5 * 255) = 127.
            float normalized = ((float) (SystemClock.uptimeMillis() - startTime)) / duration;
            done = normalized >= 1;
            normalized = Math.min(normalized, 1);
            blendAlpha = (int) (startAlpha + (normalized * (endAlpha - startAlpha)));
        }

        // If we're running transition between two drawables
        if (state == TransitionState.RUNNING) {
            // Wraps to 0 after the last layer. With three layers, index 2 fades into layer 0.
            int nextIndex = currentIndex + 1 < layers.length ? currentIndex + 1 : 0;

            Drawable currentDrawable = getDrawable(currentIndex);
            Drawable nextDrawable = getDrawable(nextIndex);

            // Continuing the example, the current layer is drawn at alpha 128. Alpha is restored
            // to 255 afterwards because the paused branch draws without setting alpha and would
            // otherwise keep the faded value.
            currentDrawable.setAlpha(0xFF - blendAlpha);
            currentDrawable.draw(canvas);
            currentDrawable.setAlpha(0xFF);

            // At the very start of a fade the incoming layer would be invisible, so it is not
            // drawn.
            if (blendAlpha > 0) {
                nextDrawable.setAlpha(blendAlpha);
                nextDrawable.draw(canvas);
                nextDrawable.setAlpha(0xFF);
            }

            // A finished fade makes the incoming layer current and starts the next pause, timed
            // from now.
            if (done) {
                currentIndex = nextIndex;
                startTime = SystemClock.uptimeMillis();
                state = TransitionState.PAUSED;
            }
        } else {
            Drawable current = getDrawable(currentIndex);
            current.draw(canvas);
        }

        // Keeps frames coming while paused, since the end of a pause is only noticed inside
        // draw().
        invalidateSelf();
    }

    protected enum TransitionState {
        STARTING, PAUSED, RUNNING
    }
}
