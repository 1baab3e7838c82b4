/*
 * Hosts the notification mirroring settings screen inside an outer frame layout. The screen event
 * is reported only on fresh creation. The settings fragment is placed in the frame from
 * onAuthenticated, so it appears only after the base activity's authentication callback.
 */
package com.cyvirix.android.ui.widget;

import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.AppMirroringSettingsFragment;
import com.cyvirix.android.ui.AuthenticatedActivity;
import com.cyvirix.substruct.track.Analytics;

public class AppMirroringSettingsActivity extends AuthenticatedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_outer_frame);

        if(savedInstanceState == null) {
            Analytics.newScreenEvent("notification_mirroring_settings").report();
        }
    }

    @Override
    protected final void onAuthenticated(Bundle savedInstanceState) {
        // Each call to onAuthenticated replaces the frame's content, so repeated calls swap in a
        // new fragment instead of stacking copies.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_frame, new AppMirroringSettingsFragment())
                .commit();
    }
}
