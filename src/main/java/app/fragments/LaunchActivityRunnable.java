/*
 * Runnable that, when run, opens the held LaunchActivity's navigation through
 * DualPaneHomeFragment.showNavigation.
 */
package app.fragments;

import com.cyvirix.android.ui.LaunchActivity;

public final  class LaunchActivityRunnable implements Runnable {
    public final  LaunchActivity activity;

    public LaunchActivityRunnable(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DualPaneHomeFragment.showNavigation(activity);
    }
}
