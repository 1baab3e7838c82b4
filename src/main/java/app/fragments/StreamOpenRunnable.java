/*
 * Runnable that, when run, asks DualPaneHomeFragment.openStream to open the held stream.
 */
package app.fragments;

import app.model.push.PushTarget;

public final  class StreamOpenRunnable implements Runnable {
    public final  PushTarget stream;

    public StreamOpenRunnable(PushTarget stream) {
        this.stream = stream;
    }

    @Override
    public final void run() {
        DualPaneHomeFragment.openStream(stream);
    }
}
