/*
 * Supplies the four login pager pages: an empty first page and three DemoFragment pages, each told
 * its own position.
 */
package com.cyvirix.android.auth;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyvirix.android.ui.EmptyFragment;

public class LoginPagerAdapter extends FragmentPagerAdapter {
    public LoginPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new EmptyFragment();
                break;
            default:
                // Positions 1 to 3 reach this branch, and DemoFragment turns them into indexes
                // into its three-entry image arrays.
                fragment = new DemoFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("position", position);
                fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        // Must stay in step with DemoFragment's arrays: one empty page plus three demo pages.
        return 4;
    }
}
