/*
 * An edit text that draws its hint as a small label above the text once text is present. When the
 * text changes between empty and non-empty while shown, it animates the hint between the input's
 * size and baseline and the label's over six onDraw calls. Each frame calls invalidate to request
 * the next one. onTextChanged starts animations and onDraw advances them through the shared
 * animation, animationFrame and wasEmpty fields.
 */
package com.cyvirix.substruct.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

public class FloatingHintEditText extends AppCompatEditText {
	/**
	 * Animation length, counted in onDraw calls rather than time.
	 */
	private final int duration = 6;
	private final Paint hintPaint;

	private final ColorStateList hintColors;
	private int animationFrame;
	private boolean wasEmpty;
	private FloatingHintEditText.Animation animation;

	public FloatingHintEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Load defaults
		this.hintPaint = new Paint();
		this.animation = FloatingHintEditText.Animation.NONE;
		// These colors are kept so they can be restored after GROW makes the built-in hint
		// transparent.
		this.hintColors = getHintTextColors();

		this.wasEmpty = TextUtils.isEmpty(getText());
	}

	@Override
	public int getCompoundPaddingTop() {
		Paint.FontMetricsInt metrics = getPaint().getFontMetricsInt();
		// The full line height of the text is added above the normal padding to reserve room for
		// the floating label.
		return metrics.bottom - metrics.top + super.getCompoundPaddingTop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (TextUtils.isEmpty(getHint())) {
			return;
		}

		// Check if animating or have text
		boolean shouldAnimate = animation != FloatingHintEditText.Animation.NONE;
		// When idle and empty, nothing extra is drawn and the built-in hint shows instead.
		if (!shouldAnimate && TextUtils.isEmpty(getText())) {
			return;
		}

		hintPaint.set(getPaint());
		hintPaint.setColor(hintColors.getColorForState(getDrawableState(), hintColors.getDefaultColor()));

		// Size and baseline of the text itself
		float targetTextSize = getTextSize();
		float targetY = getBaseline();

		// Size and vertical padding of the floating hint
		float textSize = getResources().getDimension(2131361921);
		float y = getResources().getDimension(2131361920);

		// Compute left
		float left = getCompoundPaddingLeft() + getScrollX();
		// The label baseline sits one font-top height above the text baseline, raised further by
		// the configured gap.
		float top = targetY + getPaint().getFontMetricsInt().top + getScrollY() - y;

		if (!shouldAnimate) {
			hintPaint.setTextSize(textSize);
			canvas.drawText(getHint().toString(), left, top, hintPaint);
		} else {
			switch (animation) {
				case SHRINK:
					// SHRINK runs from the full text size at the text baseline to the label size
					// at the label baseline; GROW runs the reverse.
					drawAnimatedHint(canvas, targetTextSize, textSize, left, targetY, top);
					break;
				case GROW:
					drawAnimatedHint(canvas, textSize, targetTextSize, left, top, targetY);
					break;
			}

			animationFrame++;
			// Frames 0 to 5 are drawn before the reset. At the end of GROW the built-in hint
			// colors return, so the normal hint takes over.
			if (animationFrame == duration) {
				if (animation == FloatingHintEditText.Animation.GROW) {
					setHintTextColor(hintColors);
				}

				animation = FloatingHintEditText.Animation.NONE;
				animationFrame = 0;
			}

			// This requests the next frame; after the reset, the extra redraw shows the static
			// state.
			invalidate();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		boolean isEmpty = TextUtils.isEmpty(getText());
		if (wasEmpty != isEmpty) {
			wasEmpty = isEmpty;

			// wasEmpty is updated even while hidden, so a later show does not replay a stale
			// transition.
			if (!isShown()) {
				return;
			}

			if (isEmpty) {
				animation = FloatingHintEditText.Animation.GROW;
				// The built-in hint is hidden while the animated copy grows back into the input,
				// so it is not drawn twice.
				setHintTextColor(Color.TRANSPARENT);
			} else {
				animation = FloatingHintEditText.Animation.SHRINK;
			}
		}
	}

	private void drawAnimatedHint(Canvas canvas, float startSize, float endSize, float left, float startT, float endT) {
		float textSize = computeEasedPosition(startSize, endSize);
		float t = computeEasedPosition(startT, endT);
		hintPaint.setTextSize(textSize);
		canvas.drawText(getHint().toString(), left, t, hintPaint);
	}

	/**
	 * Easing equation one.
	 */
	private float computeEasedPosition(float start, float end) {
		float currentFrame = (float)animationFrame;
		float numFrames = (float)duration;
		float delta = end - start;
		// This is a quadratic ease-in-out, with t running over [0, 2). For a start of 0, an end of
		// 12 and six frames, frame 1 gives 0.67, frame 3 gives 6 and frame 5 gives 11.33.
		float t = currentFrame / (numFrames / 2.0f);
		if (t < 1.0f) {
			return delta / 2.0f * t * t + start;
		} else {
			--t;
			return (float)((double) (-delta) / 2.0 * (double) (t * (t - 2.0f) - 1.0f)) + start;
		}
	}

    /**
     * NONE means static drawing. SHRINK starts when the text becomes non-empty and GROW when it is
     * emptied.
     */
    enum Animation {
    	NONE, SHRINK, GROW
    }
}
