/*
 * Caps this image view's measured height at the bubble_preview_max_height dimension and leaves
 * width to the parent's spec.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyvirix.android.R;

public class BubbleImageView extends AppCompatImageView {
	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = (int) getResources().getDimension(R.dimen.bubble_preview_max_height);
		// With AT_MOST the image can measure shorter than the cap but no taller, and the parent's
		// height constraint is discarded.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
