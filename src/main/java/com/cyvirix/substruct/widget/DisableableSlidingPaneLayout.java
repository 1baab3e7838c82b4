/*
 * SlidingPaneLayout that can be frozen with setEnabled(false). While disabled it intercepts every
 * touch and forwards it straight to its second child, so the panes cannot be slid but the detail
 * view still gets input.
 */
package com.cyvirix.substruct.widget;

import android.content.Context;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableableSlidingPaneLayout extends SlidingPaneLayout {
    public DisableableSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting while disabled routes every event to onTouchEvent below.
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (!isEnabled()) {
            // Pass all events directly to details
            getChildAt(1).dispatchTouchEvent(event);
            // Returning true keeps the rest of the gesture coming here; this assumes a second
            // child exists.
            result = true;
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }
}
