/*
 * Holds a c_2 instance and a boolean so that the static c_2.d call can be deferred: run() hands
 * both over exactly as they were given to the constructor.
 */
package app.installations;

import com.google.firebase.installations.c_2;

public final class ForceRunnable implements Runnable {
    public final c_2 installations;
    public final boolean force;

    public ForceRunnable(c_2 installations, boolean force) {
        this.installations = installations;
        this.force = force;
    }

    @Override
    public final void run() {
        com.google.firebase.installations.c_2.d(installations, force);
    }
}
