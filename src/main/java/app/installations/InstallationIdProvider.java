/*
 * Implements n3.b_2 by returning, on each get(), whatever the static c_2.b yields for the stored
 * z2.e_2 object; nothing is cached here.
 */
package app.installations;

import com.google.firebase.installations.c_2;

public final class InstallationIdProvider implements n3.b_2 {
    public final z2.e_2 installations;

    public InstallationIdProvider(z2.e_2 installations) {
        this.installations = installations;
    }

    @Override
    public final Object get() {
        return c_2.b(installations);
    }
}
