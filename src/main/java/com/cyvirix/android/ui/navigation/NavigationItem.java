package com.cyvirix.android.ui.navigation;

import android.app.Activity;

/**
 * The navigation entry of a signed-in activity: AuthenticatedActivity adds it to the activity's modules.
 */
public class NavigationItem {
    public final Activity activity;

    public NavigationItem(Activity activity) {
        this.activity = activity;
    }
}
