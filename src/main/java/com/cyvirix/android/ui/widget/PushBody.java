/*
 * Shows a push's title and body text. It inflates one layout, then uses a boolean styleable
 * attribute to choose between its compact and regular text views; only the regular variant has an
 * actions container. Callers should clear() a recycled body before bind(), because bind only
 * reveals fields and never hides them.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.substruct.util.PaddingUtils;
import com.cyvirix.substruct.util.Strings;

public class PushBody extends LinearLayout {
	private TextView title;
	private TextView subtitle;
	private LinearLayout actions;
	private boolean compact;

	public PushBody(Context context) {
		super(context);
		initialize(context, null);
	}

	public PushBody(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public PushBody(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context, attrs);
	}

	/**
	 * All three constructors end up here; a null attrs from the one-argument constructor leaves
	 * compact at its false default.
	 */
	@SuppressWarnings("ConstantConditions") private void initialize(Context context,
                                                                    AttributeSet attrs) {
		inflate(context, R.layout.widget_push_body, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PushBody, 0, 0);
		compact = a.getBoolean(0, false);
		a.recycle();

		if (compact) {
			title = (TextView) ButterKnife.findById(this, R.id.title_compact);
			subtitle = (TextView) ButterKnife.findById(this, R.id.subtitle_compact);
		} else {
			title = (TextView) ButterKnife.findById(this, R.id.title);
			subtitle = (TextView) ButterKnife.findById(this, R.id.subtitle);
			// Compact mode never assigns actions, so getActionsView returns null there and clear
			// checks it for null.
			actions = (LinearLayout) ButterKnife.findById(this, R.id.actions);
		}
	}

	public final View getTitleView() {
		return title;
	}

	public final View getSubtitleView() {
		return subtitle;
	}

	public final View getActionsView() {
		return actions;
	}

	public final boolean isCompact() {
		return compact;
	}

	public final void clear() {
		// Padding is reset together with text and visibility, so padding set during an earlier use
		// does not carry over.
		PaddingUtils.resetPadding(title);
		PaddingUtils.resetPadding(subtitle);
		title.setText("");
		subtitle.setText("");
		title.setVisibility(View.GONE);
		subtitle.setVisibility(View.GONE);
		if (actions != null) {
			PaddingUtils.resetPadding(actions);
			actions.removeAllViews();
			actions.setVisibility(View.GONE);
		}
	}

	public final void bind(Push push) {
		setTextOrHide(title, push.title);
		setTextOrHide(subtitle, push.body);
	}

	/**
	 * Empty text leaves the view untouched, so the view stays GONE only if clear ran first.
	 */
	private static void setTextOrHide(TextView view, CharSequence text) {
		if (! Strings.isEmpty(text)) {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}
}
