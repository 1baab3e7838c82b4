/*
 * Static helpers that assemble message objects through the billing library's internal builders.
 * createResultProto fills an inner builder with two values read from the BillingResult plus the
 * given type. It nests that builder in an outer builder along with the code and returns the built
 * outer message. createStatusProto builds a message holding only the status integer.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.c4_2;
import com.google.android.gms.internal.play_billing.d4_2;
import com.google.android.gms.internal.play_billing.g4_2;
import com.google.android.gms.internal.play_billing.h4_2;
import com.google.android.gms.internal.play_billing.j4_2;
import com.google.android.gms.internal.play_billing.l4_2;

public final class BillingResponseFactory {
    public static d4_2 createResultProto(int type, int code, BillingResult billingResult) {
        c4_2 builder = d4_2.y();
        j4_2 responseBuilder = l4_2.x();
        responseBuilder.n(billingResult.b());
        responseBuilder.m(billingResult.a());
        responseBuilder.o(type);
        builder.m(responseBuilder);
        builder.n(code);
        return (d4_2) builder.h();
    }

    public static h4_2 createStatusProto(int status) {
        g4_2 builder = h4_2.x();
        builder.m(status);
        return (h4_2) builder.h();
    }
}
