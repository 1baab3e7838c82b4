// Stand-in for RobotoTextView's typeface manager (com.devspark:robototextview): the Roboto faces by
// the library's numbers, from the system's Roboto family.
package com.devspark.robototextview.util;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoTypefaceManager {
    /** The library's number for Roboto Medium. */
    public static final int ROBOTO_MEDIUM = 6;

    public static Typeface obtainTypeface(Context context, int typefaceValue) {
        return typefaceValue == ROBOTO_MEDIUM
                ? Typeface.create("sans-serif-medium", Typeface.NORMAL)
                : Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
