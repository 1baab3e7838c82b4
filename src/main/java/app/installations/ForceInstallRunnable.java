/*
 * Captures a c_2 instance and a boolean so that run() can later pass both, unchanged, to the
 * static c_2.e call on whatever thread executes it.
 */
package app.installations;

import com.google.firebase.installations.c_2;

public final class ForceInstallRunnable implements Runnable {
    public final c_2 installations;
    public final boolean force;

    public ForceInstallRunnable(c_2 installations, boolean force) {
        this.installations = installations;
        this.force = force;
    }

    @Override
    public final void run() {
        c_2.e(installations, force);
    }
}
