/*
 * A row of page dots built from a ViewPager's adapter.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LoginPagerIndicators extends LinearLayout {
    public LoginPagerIndicators(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pager must already have its adapter. Old dots are removed and one is added per page, so
     * four pages with page 0 current give four dots with only the first selected.
     */
    public void setPager(ViewPager pager) {
        int pageCount = pager.getAdapter().getCount();
        int currentPage = pager.getCurrentItem();
        removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            LoginPagerIndicator view = new LoginPagerIndicator(getContext(), null);
            if (i == currentPage) {
                view.setSelected(true);
            }
            addView(view);
        }
    }
}
