/*
 * Holds a streaming service so its shutdown can be queued as a task; running it calls
 * StreamingService.shutdownService.
 */
package push;

import com.cyvirix.android.etc.StreamingService;

public final class StreamingShutdownRunnable implements Runnable {

    public final StreamingService service;

    public StreamingShutdownRunnable(StreamingService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        StreamingService.shutdownService(service);
    }

}
