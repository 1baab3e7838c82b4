package app.fragments;

import app.model.push.ThreadMessage;
import com.cyvirix.android.ui.MessageAdapter;

/**
 * Holds the message so MessageAdapter's static handler gets it together with the callback
 * arguments.
 */
public final class DialogResultListener implements i0.f_2.l_2 {

    public final ThreadMessage message;

    public DialogResultListener(ThreadMessage threadMessage) {
        this.message = threadMessage;
    }

    @Override
    public final void a(i0.f_2 dialog, i0.b_2 action) {
        MessageAdapter.removeFailedMessageAction(this.message, dialog, action);
    }
}
