package com.cyvirix.android.ui.widget;

import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.substruct.util.Event;

/**
 * Bus event that shows the button group for a stream whose label goes with compose requests.
 */
public class ComposePushFabLayers$EnableEvent extends Event {
	public final Stream stream;

	public ComposePushFabLayers$EnableEvent(final Stream stream) {
		this.stream = stream;
	}
}
