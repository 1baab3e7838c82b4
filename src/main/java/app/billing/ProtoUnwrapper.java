/*
 * Stateless singleton Mapper that casts its input to z4_2 and returns that object's g() value. A
 * non-z4_2 input throws ClassCastException.
 */
package app.billing;

import app.mapping.Mapper;

import com.google.android.gms.internal.play_billing.z4_2;

public final class ProtoUnwrapper implements Mapper {
    public static final ProtoUnwrapper INSTANCE = new ProtoUnwrapper();

    private ProtoUnwrapper() {

    }

    @Override
    public final Object apply(Object protoWrapper) {
        return ((z4_2) protoWrapper).g();
    }
}
