/*
 * Connection client for the client telemetry service in Google Play services. It names the service
 * descriptor and the start action used for binding, and sets a minimum service APK version. It
 * wraps the returned binder as a TelemetryService, and supplies the feature list and an options
 * bundle taken from the TelemetryLoggingOptions it was built with.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import features.TelemetryFeatures;

public final class TelemetryServiceClient extends GmsClient {
    /**
     * Options given at construction; used only to produce the bundle returned from z().
     */
    private final TelemetryLoggingOptions config;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryLoggingOptions options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, failedListener);
        this.config = options;
    }

    @Override // com.google.android.gms.common.internal.GmsClient
    protected final String getServiceDescriptor() {
        // Must match the descriptor queried in createServiceInterface, so that a local binder is
        // recognised.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override // com.google.android.gms.common.internal.GmsClient
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override // com.google.android.gms.common.internal.GmsClient
    protected final boolean H() {
        return true;
    }

    @Override // com.google.android.gms.common.internal.GmsClient
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override // com.google.android.gms.common.internal.GmsClient
    protected final IInterface createServiceInterface(IBinder binder) {
        TelemetryService service;
        // A null binder gives null rather than a wrapper.
        if (binder == null) {
            service = null;
            int i = 6 & 0;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            // A binder that already implements TelemetryService in this process is used as it is;
            // otherwise a new TelemetryService is built around the binder.
            service = localInterface instanceof TelemetryService ? (TelemetryService) localInterface : new TelemetryService(binder);
        }
        return service;
    }

    @Override // com.google.android.gms.common.internal.GmsClient
    public final Feature[] u() {
        return TelemetryFeatures.API_FEATURES;
    }

    @Override // com.google.android.gms.common.internal.GmsClient
    protected final Bundle z() {
        return this.config.d();
    }
}
