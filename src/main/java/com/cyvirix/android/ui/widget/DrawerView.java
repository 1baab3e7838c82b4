package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.substruct.util.AndroidVersion;

import java.util.List;

/**
 * Navigation drawer whose primary items act as one single-selection group.
 */
public class DrawerView extends FrameLayout {
    protected AccountDrawerHeader mAccountHeader;
    public DrawerListItem mChannels;
    public DrawerListItem mSms;
    List<DrawerListItem> mPrimaryItems;
    LaunchActivity mActivity;

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, 2130903167, this);
        ButterKnife.a(this);
        if (context instanceof LaunchActivity) {
            mActivity = (LaunchActivity) context;
        }
        // Must stay after the binding call, since mPrimaryItems and mSms are assigned in
        // DrawerView$$ViewInjector; index 0 starts out selected.
        mPrimaryItems.get(0).select();
        if (AndroidVersion.isSdkAtLeast(19)) {
            mSms.setVisibility(0);
        }
    }

    public final void onPrimaryItemSelected(DrawerListItem selectedItem) {
        // Every primary item shares this handler.
        mActivity.selectDrawerItem(selectedItem.getId());
        mActivity.drawer.post(new DrawerView$1(this));
        // DrawerView$2 deselects each item in mPrimaryItems, the clicked one included, so select()
        // must come last.
        ButterKnife.a(mPrimaryItems, new DrawerView$2(this));
        selectedItem.select();
    }

    public final void onSecondaryItemSelected(View secondaryItem) {
        // secondaryItem is held by DrawerView$3 until the delayed run.
        mActivity.drawer.c();
        // Runs after the drawer has had time to close
        mActivity.drawer.postDelayed(new DrawerView$3(this, secondaryItem), 200);
    }
}
