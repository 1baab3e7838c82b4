/*
 * Explains background notification access. The activity logs a screen event only on fresh creation
 * and shows its layout. The static onNotificationAccessResolved logs the resolution, sets the
 * mirroring-disabled flag and opens the system notification listener settings.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.KV;

public class ExplainBackgroundNotificationActivity extends AuthenticatedActivity {
    View mNotifAccess;

    @Override
    protected final void onAuthenticated(Bundle bundle) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, so the screen is counted only
        // on first creation.
        if(savedInstanceState == null) {
            Analytics.newScreenEvent("bg_notification_explain").report();
        }
        setContentView(R.layout.layout_explain_background_notification);
        ButterKnife.bind(this);
    }

    public static void onNotificationAccessResolved() {
        Analytics.newEvent("bg_notification_resolved").report();
        KV.mirroringDisabled.set(true);
        MirroringFragment.openNotificationListenerSettings();
    }
}
