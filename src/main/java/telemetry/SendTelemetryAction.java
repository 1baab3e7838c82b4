/*
 * Remote call that sends one TelemetryData to the telemetry service. It receives the client and a
 * TaskCompletionSource as plain Objects and casts them. It calls sendTelemetry on the client's C()
 * result, cast to TelemetryService, and then calls c(null) on the completion source.
 */
package telemetry;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final /* synthetic */ class SendTelemetryAction implements RemoteCall {
    public final /* synthetic */ TelemetryData telemetryService;

    public SendTelemetryAction(TelemetryData telemetryService) {
        this.telemetryService = telemetryService;
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public final void accept(Object client, Object completion) {
        TelemetryData telemetryData = this.telemetryService;
        // These casts require the client to be a TelemetryServiceClient and the completion to be a
        // TaskCompletionSource; anything else throws ClassCastException.
        BaseGmsClient gmsClient = (TelemetryServiceClient) client;
        TaskCompletionSource taskSource = (TaskCompletionSource) completion;
        int flags = ClientTelemetryClient.FLAGS;
        ((TelemetryService) gmsClient.C()).sendTelemetry(telemetryData);
        taskSource.c(null);
    }
}
