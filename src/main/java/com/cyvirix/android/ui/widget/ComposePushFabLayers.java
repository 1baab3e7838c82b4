/*
 * Frame that inflates the overlay, the mini buttons and the compose button from one layout and
 * hands itself to each, so they can call back into it. hide is the shared close path: the overlay
 * fades out, the minis hide, the button collapses and both drawers get a state-4 event. The
 * overlay's visibility is the open/closed state. While attached to a window, the frame listens for
 * sticky enable and disable events that show or hide the fab group and set the stream label.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.ui.events.LeftDrawerEvent;
import com.cyvirix.android.ui.events.RightDrawerEvent;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.Strings;
import com.cyvirix.substruct.util.Event;

public class ComposePushFabLayers extends FrameLayout {
	public ComposePushFabLayers(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.layout_compose_push_fab, this);
		ButterKnife.bind(this);
		// The children keep this frame as their parent, so their clicks and animation callbacks
		// can reach hide and streamLabel.
		overlay.setParent(this);
		minis.setParent(this);
		composeFab.setParent(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration follows window attachment, so a detached frame gets no events.
		EventBus.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.unregister(this);
	}

	/**
	 * Returns true only when it actually closed the menu.
	 */
	public final boolean hideIfShown() {
		if (isOverlayShown()) {
			hide();
			return true;
		} else {
			return false;
		}
	}

	public final boolean isOverlayShown() {
		return overlay.getVisibility() == View.VISIBLE;
	}

	public final void hide() {
		ComposePushFabOverlay overlay = this.overlay;
		if (overlay.getAnimation() != null) {
			overlay.getAnimation().cancel();
		}
		// Any legacy Animation is cancelled first, then alpha fades to 0 over 200 ms.
		// ComposePushFabOverlay$3 receives the end callbacks.
		overlay.animate().alpha(0.0F).setDuration(200L).setInterpolator(new AccelerateDecelerateInterpolator())
				.setListener(new ComposePushFabOverlay.ComposePushFabOverlay$3(overlay)).start();
		minis.hide();
		composeFab.collapse();
		EventBus.post(new LeftDrawerEvent(4));
		EventBus.post(new RightDrawerEvent(4));
	}

	public final void showStream(Stream stream) {
		fabs.setVisibility(View.VISIBLE);
		// A null stream name is stored as "". This label goes with every compose request from the
		// minis.
		streamLabel = Strings.nullToEmpty(stream.getName());
	}

	public void onEventMainThread(ComposePushFabLayers.EnableEvent event) {
		showStream(event.stream);
		// The sticky copy is removed once it has been applied.
		EventBus.removeStickyEvent(ComposePushFabLayers.EnableEvent.class);
	}

	public void onEventMainThread(ComposePushFabLayers.DisableEvent event) {
		fabs.setVisibility(View.GONE);
		streamLabel = "";
		// An empty label goes with any later compose request until another EnableEvent arrives.
		EventBus.removeStickyEvent(ComposePushFabLayers.DisableEvent.class);
	}

	ComposePushFabOverlay overlay;
	ComposePushFabMinis minis;
	ComposePushFab composeFab;
	View fabs;
	/**
	 * The minis' click handler reads this field when building a ComposeFormRequestedEvent.
	 */
	protected String streamLabel;

    public static class DisableEvent extends Event {}

    public static class EnableEvent extends Event {
        public final Stream stream;

        public EnableEvent(final Stream stream) {
            this.stream = stream;
        }
    }
}
