/*
 * Wraps one Message so it can be queued as a task; running it passes the message to
 * Bridge.forward.
 */
package push;

import android.os.Message;

import com.cyvirix.android.etc.Bridge;

public final class MessageRunnable implements Runnable {

    public final Message message;

    public MessageRunnable(Message message) {
        this.message = message;
    }

    @Override
    public final void run() {
        Bridge.forward(message);
    }

}
