/*
 * Carries one channel tag and, when run, requests that channel's info synchronously on the running
 * thread.
 */
package push;

public final class ChannelInfoRunnable implements Runnable {

    public final String channel;

    public ChannelInfoRunnable(String channel) {
        this.channel = channel;
    }

    @Override
    public final void run() {
        ChannelInfoRequester.requestChannelInfo(channel);
    }

}
