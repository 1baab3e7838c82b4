/*
 * Runnable that calls the static LaunchActivity.refresh for the LaunchActivity captured at
 * construction each time it runs.
 */
package app.fragments;

import com.cyvirix.android.ui.LaunchActivity;

public final class LaunchRefreshRunnable implements Runnable {
    public final LaunchActivity activity;

    public LaunchRefreshRunnable(LaunchActivity launchActivity) {
        this.activity = launchActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LaunchActivity.refresh(this.activity);
    }
}
