/*
 * Runnable bound to one ThreadFragment. Every run() passes that fragment to the static
 * ThreadFragment.clearSmsRetryAction.
 */
package app.fragments;

import com.cyvirix.android.ui.ThreadFragment;

public final class DelegatingRunnable3 implements Runnable {

    public final ThreadFragment fragment;

    public DelegatingRunnable3(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    @Override
    public final void run() {
        ThreadFragment.clearSmsRetryAction(this.fragment);
    }
}
