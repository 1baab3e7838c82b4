package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.services.LogService;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.AndroidVersion;
import com.cyvirix.substruct.util.Code;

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
        ButterKnife.bind(this);
        if (context instanceof LaunchActivity) {
            mActivity = (LaunchActivity) context;
        }
        // Must stay after the binding call, since mPrimaryItems and mSms are assigned in
        // DrawerView$$ViewBinder; index 0 starts out selected.
        mPrimaryItems.get(0).select();
        if (AndroidVersion.isSdkAtLeast(19)) {
            mSms.setVisibility(0);
        }
    }

    public final void onPrimaryItemSelected(DrawerListItem selectedItem) {
        // Every primary item shares this handler.
        // The item's id selects the bottom navigation's item of that id.
        ((BottomNavigationView) mActivity.findViewById(R.id.bottom_navigation)).setSelectedItemId(selectedItem.getId());
        post(new DrawerView$1(this));
        // DrawerView$2 deselects each item in mPrimaryItems, the clicked one included, so select()
        // must come last.
        ButterKnife.apply(mPrimaryItems, new DrawerView$2(this));
        selectedItem.select();
    }

    public final void onSecondaryItemSelected(View secondaryItem) {
        // secondaryItem is held by DrawerView$3 until the delayed run.
        ((DrawerLayout) getParent()).closeDrawers();
        // Runs after the drawer has had time to close
        postDelayed(new DrawerView$3(this, secondaryItem), 200);
    }

    static class DrawerView$1 implements Runnable {
        final DrawerView drawerView;

        DrawerView$1(DrawerView drawerView) {
            super();
            this.drawerView = drawerView;
        }

        /**
         * Posted from onPrimaryItemSelected, so it runs after the click has been handled.
         */
        @Override public void run() {
            ((DrawerLayout) drawerView.getParent()).closeDrawers();
        }
    }

    static class DrawerView$2 implements ButterKnife.Action<DrawerListItem> {
        final DrawerView drawerView;

        DrawerView$2(DrawerView drawerView) {
            super();
            this.drawerView = drawerView;
        }

        /**
         * Every view handed in must be a DrawerListItem, or the cast throws.
         */
        @Override public final void apply(DrawerListItem view, int index) {
            view.deselect();
        }
    }

    static class DrawerView$3 implements Runnable {
        final DrawerView drawerView;
        final View secondaryItem;

        DrawerView$3(DrawerView drawerView, View secondaryItem) {
            super();
            this.drawerView = drawerView;
            this.secondaryItem = secondaryItem;
        }

        // Opens the settings, or a feedback e-mail with the log attached
        @Override public void run() {
            // Any other id does nothing.
            if (secondaryItem.getId() == 2131624243) {
                // The settings open from the account tab.
                ((BottomNavigationView) drawerView.mActivity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_account);
            } else if (secondaryItem.getId() == 2131624244) {
                // The recipient depends on isDebuggable(), and only the first four characters of the
                // installation id go into the subject.
                String mailto = Code.format("mailto:%s?subject=Android Feedback/Bug Report (v%s / %s)", (AndroidUtils.isDebuggable() ? "debug@mail.example" : "feedback@mail.example"), AndroidUtils.getPackageInfo2().versionName, BaseApplication.getInstallId().substring(0, 4));
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(mailto));
                intent.addFlags(268435456);
                // The current log is attached as the stream extra.
                intent.putExtra("android.intent.extra.STREAM", LogService.getLogUri());
                // A chooser is shown, so the user picks which mail app sends the message.
                drawerView.mActivity.startActivity(Intent.createChooser(intent, drawerView.mActivity.getString(2131165420)));
            }
        }
    }
}
