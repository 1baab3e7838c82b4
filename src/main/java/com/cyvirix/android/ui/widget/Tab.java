package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab of a tab bar: its selected state shows which page is open.
 */
public class Tab extends TextView {
    public Tab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void select() {
        setSelected(true);
    }

    public final void deselect() {
        setSelected(false);
    }
}
