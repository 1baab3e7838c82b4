/*
 * Holds a streaming service so its connection can be queued as a task; running it calls
 * StreamingService.connectService.
 */
package push;

import com.cyvirix.android.etc.StreamingService;

public final class StreamingConnectRunnable implements Runnable {

    public final StreamingService service;

    public StreamingConnectRunnable(final StreamingService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        StreamingService.connectService(service);
    }

}
