/*
 * Implements h_2 by forwarding the c3.e_2 container given to a() to the static
 * FirebaseInstallationsRegistrar.a and returning its result.
 */
package app.installations;

import c3.h_2;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

public final class RegistrarComponent implements h_2 {
    @Override
    public final Object a(c3.e_2 container) {
        return FirebaseInstallationsRegistrar.a(container);
    }
}
