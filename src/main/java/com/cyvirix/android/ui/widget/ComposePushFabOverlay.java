package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Full-screen view whose click hides the layers set with setParent. Clicks before setParent do
 * nothing.
 */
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
}
