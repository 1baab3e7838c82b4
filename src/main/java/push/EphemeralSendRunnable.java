/*
 * Holds a payload and error flag so a send can be queued; running it sends synchronously on that
 * thread.
 */
package push;

import org.json.JSONObject;

public final class EphemeralSendRunnable implements Runnable {

    public final boolean showErrors;
    public final JSONObject payload;

    public EphemeralSendRunnable(boolean showErrors, JSONObject payload) {
        this.showErrors = showErrors;
        this.payload = payload;
    }

    @Override
    public final void run() {
        EphemeralSender.sendEphemeral(showErrors, payload);
    }

}
