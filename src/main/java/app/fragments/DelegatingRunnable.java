/*
 * Runnable bound to one StreamFragment. Every run() passes that fragment to the static
 * StreamFragment.refreshAction.
 */
package app.fragments;

import com.cyvirix.android.ui.StreamFragment;

public final class DelegatingRunnable implements Runnable {

    public final StreamFragment fragment;

    public DelegatingRunnable(StreamFragment streamFragment) {
        this.fragment = streamFragment;
    }

    @Override
    public final void run() {
        StreamFragment.refreshAction(this.fragment);
    }
}
