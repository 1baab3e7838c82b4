package com.cyvirix.android.ui.widget;

import android.view.View;

import com.cyvirix.android.ui.AuthenticatedActivity$ComposeFormRequestedEvent;
import com.cyvirix.android.ui.ComposePushType;
import com.cyvirix.substruct.util.EventBus;

/**
 * Posts a compose request with this button's type and the current stream label, then closes the
 * overlay.
 */
class ComposePushFabMinis$1 implements android.view.View.OnClickListener {
	ComposePushFabMinis$1(final ComposePushFabMinis composepushfabminis, final ComposePushType composepushtype) {
		minis = composepushfabminis;
		type = composepushtype;
	}

	@Override
	public void onClick(final View v) {
		String streamLabel;
		AuthenticatedActivity$ComposeFormRequestedEvent composeEvent;

		// layers must have been set through setParent before any click.
		streamLabel = minis.layers.streamLabel;
		composeEvent = new AuthenticatedActivity$ComposeFormRequestedEvent(type, streamLabel);
		EventBus.post(composeEvent);
		minis.layers.hide();
	}

	final ComposePushFabMinis minis;
	final ComposePushType type;
}
