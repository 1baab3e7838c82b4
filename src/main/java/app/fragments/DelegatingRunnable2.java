/*
 * Runnable bound to one StreamFragment. Every run() passes that fragment to the static
 * StreamFragment.showPushFormAction.
 */
package app.fragments;

import com.cyvirix.android.ui.StreamFragment;

public final class DelegatingRunnable2 implements Runnable {

    public final StreamFragment fragment;

    public DelegatingRunnable2(StreamFragment streamFragment) {
        this.fragment = streamFragment;
    }

    @Override
    public final void run() {
        StreamFragment.showPushFormAction(this.fragment);
    }
}
