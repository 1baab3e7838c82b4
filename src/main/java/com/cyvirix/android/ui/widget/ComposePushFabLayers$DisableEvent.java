package com.cyvirix.android.ui.widget;

import com.cyvirix.substruct.util.Event;

/**
 * Bus event that hides the button group and clears the stream label.
 */
public class ComposePushFabLayers$DisableEvent extends Event {}
