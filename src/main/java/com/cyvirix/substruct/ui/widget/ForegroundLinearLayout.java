package com.cyvirix.substruct.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws its android:foreground (such as a pressed-state ripple) over its
 * children, which every view does from API 23 on.
 */
public class ForegroundLinearLayout extends LinearLayout {
    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
