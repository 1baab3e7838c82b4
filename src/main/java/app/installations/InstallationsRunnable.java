/*
 * Holds one c_2 instance so that run() can invoke the static c_2.c on it later, from any executor.
 */
package app.installations;

import com.google.firebase.installations.c_2;

public final class InstallationsRunnable implements Runnable {
    public final c_2 installations;

    public InstallationsRunnable(c_2 installations) {
        this.installations = installations;
    }

    @Override
    public final void run() {
        c_2.c(installations);
    }
}
