/*
 * Continuation that runs when the preceding task finishes, passing that task and the Bundle
 * captured at construction to SystemServices.handle and returning its result.
 */
package messenger;

import android.os.Bundle;

public final class RequestTask implements tasks.Continuation {
    public final SystemServices client;

    public final Bundle extras;

    public RequestTask(SystemServices client, Bundle extras) {
        this.client = client;
        this.extras = extras;
    }

    @Override
    public final Object then(tasks.Task task) {
        return this.client.handle(this.extras, task);
    }
}
