/*
 * Starts the given intent as a foreground service through the context, returning the platform's
 * result.
 */
package push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class ForegroundServiceStarter {

    public static ComponentName startForegroundService(final Context context, final Intent intent) {
        return context.startForegroundService(intent);
    }

}
