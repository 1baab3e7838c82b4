// Stand-in for RobotoTextView's helpers (com.devspark:robototextview): sets a typeface on a
// TextView.
package com.devspark.robototextview.util;

import android.graphics.Typeface;
import android.widget.TextView;

public class RobotoTextViewUtils {
    public static void setTypeface(TextView textView, Typeface typeface) {
        textView.setPaintFlags(textView.getPaintFlags() | android.graphics.Paint.SUBPIXEL_TEXT_FLAG);
        textView.setTypeface(typeface);
    }
}
