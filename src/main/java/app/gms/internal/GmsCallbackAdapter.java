/*
 * Relays connection callbacks to a GmsClient, adding the clientId fixed at construction.
 * onPostInitComplete checks the stored client with Checks.requireNonNull and forwards the result
 * to completeInit. It then sets the field to null, so a later callback on the same adapter finds
 * no client. The connection-info variant first stores the info on the client, then delegates with
 * the info's bundle. The deprecated account-validation callback is only logged via Log.wtf.
 */
package app.gms.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public final class GmsCallbackAdapter extends GmsCallbacksStub {
    private GmsClient client;

    private final int clientId;

    public GmsCallbackAdapter(GmsClient client, int clientId) {
        this.client = client;
        this.clientId = clientId;
    }

    @Override
    public final void onPostInitComplete(int e, IBinder iBinder, Bundle bundle) {
        Checks.requireNonNull(client, "onPostInitComplete can be called only once per call to getRemoteService");
        client.completeInit(e, iBinder, bundle, clientId);
        client = null;
    }

    @Override
    public final void onAccountValidationComplete(int unusedFlag1, Bundle unusedFlag2) {
        Log.wtf("GmsClient", "received deprecated onAccountValidationComplete callback, ignoring", new Exception());
    }

    @Override
    public final void onPostInitCompleteWithConnectionInfo(int e, IBinder iBinder, GmsConnectionInfo connectionInfo) {
        GmsClient client = this.client;
        Checks.requireNonNull(client, "onPostInitCompleteWithConnectionInfo can be called only once per call togetRemoteService");
        Checks.requireNonNull(connectionInfo);
        GmsClient.setConnectionInfo(client, connectionInfo);
        onPostInitComplete(e, iBinder, connectionInfo.bundle);
    }
}
