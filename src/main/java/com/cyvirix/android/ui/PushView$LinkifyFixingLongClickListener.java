package com.cyvirix.android.ui;

import android.view.View;

class PushView$LinkifyFixingLongClickListener
implements View.OnLongClickListener
{
	public boolean longClickHandled;
	final PushView pushView;

	private PushView$LinkifyFixingLongClickListener(PushView pushView)
	{
		this.pushView = pushView;
	}

	// Package-visible entry point; the byte argument is ignored
	PushView$LinkifyFixingLongClickListener(PushView pushView, byte ignored)
	{
		this(pushView);
	}

	/**
	 * Passes a long press on the body to the bubble's long-click listener. It flags the press so
	 * the touch listener drops the release that follows.
	 */
	@Override
	public boolean onLongClick(View view)
	{
		this.longClickHandled = true;
		pushView.bubble.performLongClick();
		return true;
	}
}
