/*
 * RelativeLayout that is registered with the EventBus only while it is attached to a window.
 * Registering and unregistering are paired in the attach and detach callbacks, so the view
 * receives events only while it is on screen.
 */
package com.cyvirix.substruct.ui.eventbus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyvirix.substruct.util.EventBus;

public class EventedRelativeLayout extends RelativeLayout {
    public EventedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventedRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the bus would keep delivering to a detached view and could keep it from
        // being collected.
        EventBus.unregister(this);
    }
}
