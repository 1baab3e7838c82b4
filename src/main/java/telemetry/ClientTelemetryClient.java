/*
 * Client for the client telemetry API of Google Play services. The static Api groups the API name,
 * a TelemetryClientBuilder and a client key, and is passed to the GoogleApi base in the
 * constructor. log wraps each TelemetryData in a SendTelemetryAction task call that declares the
 * needed features, and returns a Task to the caller.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.Task;

import features.TelemetryFeatures;

public final class ClientTelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
    public static final int FLAGS = 0;
    private static final Api.ClientKey<TelemetryServiceClient> CLIENT_SETTINGS = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder<TelemetryServiceClient, TelemetryLoggingOptions> CALLBACKS = new TelemetryClientBuilder();
    private static final Api<TelemetryLoggingOptions> API = new Api<>("ClientTelemetry.API", CALLBACKS, CLIENT_SETTINGS);

    public ClientTelemetryClient(Context context, TelemetryLoggingOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override // com.google.android.gms.common.internal.TelemetryLoggingClient
    public final Task<Void> log(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(TelemetryFeatures.CALL_FEATURES);
        // Automatic resolution of missing features is turned off for this call.
        builder.setAutoResolveMissingFeatures(false);
        // The action is later given the connected client and a completion source as its two
        // arguments.
        builder.run(new SendTelemetryAction(telemetryData));
        return e(builder.build());
    }
}
