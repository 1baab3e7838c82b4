/*
 * Turns a Status into an exception: ResolvableStatusException when status.j() is true, otherwise a
 * plain StatusException. The exception is returned, not thrown.
 */
package app.gms.internal;

import app.gms.api.ResolvableStatusException;
import app.gms.api.StatusException;

import com.google.android.gms.common.api.Status;

public class StatusResultFactory {
    public static StatusException toResult(Status status) {
        if (status.j()) {
            return new ResolvableStatusException(status);
        }

        return new StatusException(status);
    }
}
