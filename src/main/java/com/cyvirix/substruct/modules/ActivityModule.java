package com.cyvirix.substruct.modules;

import android.app.Activity;

/**
 * Provides the activity it was made for to the objects of that activity.
 */
public class ActivityModule {
    public final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }
}
