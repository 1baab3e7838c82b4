// Stand-in for RobotoTextView (com.devspark:robototextview), which is not served with AndroidX: a
// TextView that draws in a Roboto typeface.
package com.devspark.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {
    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
