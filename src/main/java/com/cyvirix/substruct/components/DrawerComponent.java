/*
 * Wires the activity's action bar home button to a navigation drawer toggle. onCreate enables the
 * home button. onResume and configuration changes rebuild the toggle from the current drawer
 * layout and sync its indicator. Menu selections are passed to the toggle.
 */
package com.cyvirix.substruct.components;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.MenuItem;

import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;

public final class DrawerComponent extends Component {

    private ActionBarDrawerToggle mDrawerToggle;
    private final BaseActivity mActivity;

    public DrawerComponent(BaseActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public boolean onCreate(Bundle savedInstanceState) {
        final ActionBar actionBar = mActivity.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        return false;
    }

    @Override
    public void onResume() {
        setupToggle();
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Deferred through the activity's handler, so the rebuild runs after this callback returns
        // rather than inside it.
        mActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                setupToggle();
                mDrawerToggle.syncState();
                mDrawerToggle.onConfigurationChanged(newConfig);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Relies on onResume having already created the toggle.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    private void setupToggle() {
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        // Each call builds a new toggle and replaces the drawer's listener, so the previous toggle
        // stops receiving drawer events.
        mDrawerToggle = new ActionBarDrawerToggle(mActivity, drawer, R.drawable.ic_drawer,
                R.string.desc_drawer_open, R.string.desc_drawer_close);
        drawer.setDrawerListener(mDrawerToggle);
    }
}
