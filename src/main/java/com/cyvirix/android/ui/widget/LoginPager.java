/*
 * Drives the login pager, a ViewPager with a welcome screen, two fading captions and indicator
 * dots laid over it. setFragment must come first, since it builds the adapter, registers this view
 * as the page listener and builds the dots. onPageScrolled fades the captions during swipes, and
 * onPageSelected starts only the selected page's demo animation and marks its dot.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import base.BaseFragment;
import butterknife.ButterKnife;

import com.cyvirix.android.auth.DemoFragment;
import com.cyvirix.android.auth.LoginPagerAdapter;
import com.cyvirix.substruct.util.Code;

public class LoginPager extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Caption strings for pages 1 to 3, and page 0 has no caption.
     */
    private static final int[] demoCopyIds;
    private BaseFragment fragment;
    private LoginPagerAdapter adapter;
    ViewPager mPager;
    WelcomeView mWelcomeScreen;
    TextView mDemoCopy1;
    TextView mDemoCopy2;
    LoginPagerIndicators mPageIndicators;
    View mGestureCatcher;

    public LoginPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, 2130903173, this);
        ButterKnife.bind(this);
        mGestureCatcher.setOnTouchListener(new LoginPager$1(this));
    }

    public void setFragment(BaseFragment newFragment) {
        // Passing the same fragment again does nothing, so the adapter and the dots are built once
        // per fragment.
        if (fragment != newFragment) {
            fragment = newFragment;
            adapter = new LoginPagerAdapter(fragment.getChildFragmentManager());
            mPager.setOnPageChangeListener(this);
            mPager.setAdapter(adapter);
            // Keeping pages alive lets onPageSelected find the demo fragments by tag.
            mPager.setOffscreenPageLimit(4);
            mPageIndicators.setPager(mPager);
        }
    }

    @Override
    public final void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
        // On page 0 the welcome screen follows the swipe, so an offset of 0.3 sets its progress to
        // 0.3. On later pages it is hidden but keeps its space.
        if (i == 0) {
            mWelcomeScreen.setVisibility(0);
            mWelcomeScreen.setProgress(positionOffset);
        } else {
            mWelcomeScreen.setVisibility(4);
        }
        // Mid-swipe, the current caption fades out while the next fades in. At offset 0.25 between
        // pages 1 and 2, the first copy shows at 0.75 and the second at 0.25.
        if (positionOffset > 0.0F) {
            String currentTitle = getPageTitle(i);
            String nextTitle = getPageTitle(i + 1);
            mDemoCopy1.setText(currentTitle);
            mDemoCopy2.setText(nextTitle);
            mDemoCopy1.setAlpha(1.0F - positionOffset);
            mDemoCopy2.setAlpha(positionOffset);
        } else if (i == 0) {
            mDemoCopy1.setText(getPageTitle(i));
            mDemoCopy1.setAlpha(0.0F);
            mDemoCopy2.setAlpha(0.0F);
        }
    }

    private String getPageTitle(int position) {
        return position == 0 ? "" : getResources().getString(demoCopyIds[position - 1]);
    }

    @Override
    public final void onPageSelected(int position) {
        // Only the demo on the selected page keeps animating
        for (int i = 1; i < 4; i++) {
            // Each demo fragment is found by a tag built from the pager id and that page's item
            // id.
            DemoFragment demoFragment = (DemoFragment) fragment.getChildFragmentManager().findFragmentByTag(Code.format("android:switcher:%1$s:%2$s", mPager.getId(), adapter.getItemId(i)));
            if (i == position)
                demoFragment.startAnimation();
            else
                demoFragment.stopAnimation();
        }
        LoginPagerIndicators indicators = mPageIndicators;
        for (int i = 0; i < indicators.getChildCount(); i++) {
            LoginPagerIndicator indicator = (LoginPagerIndicator) indicators.getChildAt(i);
            indicator.setSelected(i == position);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    static {
        demoCopyIds = new int[]{2131165335, 2131165336, 2131165337};
    }

    static class LoginPager$1 implements View.OnTouchListener {
        final LoginPager pager;

        LoginPager$1(LoginPager pager) {
            super();
            this.pager = pager;
        }

        /**
         * Touches on the gesture catcher are handed to the pager and always consumed, so nothing
         * beneath the catcher receives them.
         */
        @Override public boolean onTouch(View view, MotionEvent event) {
            pager.mPager.onTouchEvent(event);
            return true;
        }
    }
}
