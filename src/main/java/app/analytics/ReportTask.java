/*
 * Runnable posted to the analytics handler that reports its event through Analytics.send.
 */
package app.analytics;

public final class ReportTask implements Runnable {
    public final Event event;

    public ReportTask(Event event) {
        this.event = event;
    }

    public final void run() {
        Analytics.send(event);
    }
}
