package com.cyvirix.substruct.util;

import android.view.View;

/**
 * Paddings of a push's parts: a part at the top or bottom of a push gets extra room there, and a
 * recycled part is reset to none.
 */
public final class PaddingUtils {
    public static void resetPadding(View view) {
        view.setPadding(0, 0, 0, 0);
    }

    /** Sets the top padding to dp density-independent pixels, keeping the other sides. */
    public static void padTop(View view, int dp) {
        view.setPadding(view.getPaddingLeft(), toPixels(view, dp), view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Sets the bottom padding to dp density-independent pixels, keeping the other sides. */
    public static void padBottom(View view, int dp) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), toPixels(view, dp));
    }

    private static int toPixels(View view, int dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }
}
