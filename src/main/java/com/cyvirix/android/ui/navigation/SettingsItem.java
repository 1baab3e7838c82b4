package com.cyvirix.android.ui.navigation;

import android.app.Activity;

/**
 * The settings entry of a signed-in activity: AuthenticatedActivity adds it to the activity's modules.
 */
public class SettingsItem {
    public final Activity activity;

    public SettingsItem(Activity activity) {
        this.activity = activity;
    }
}
