/*
 * Runnable that calls the static RemoteDevicesFragment.onRefresh for the RemoteDevicesFragment
 * captured at construction each time it runs.
 */
package app.fragments;

import com.cyvirix.android.ui.RemoteDevicesFragment;

public final class ListRefreshRunnable implements Runnable {
    public final RemoteDevicesFragment fragment;

    public ListRefreshRunnable(RemoteDevicesFragment remoteDevicesFragment) {
        this.fragment = remoteDevicesFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RemoteDevicesFragment.onRefresh(this.fragment);
    }
}
