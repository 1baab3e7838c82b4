package app.fragments;

import com.cyvirix.android.ui.MessageListAdapter;

import app.dialog.DialogAction;
import app.dialog.MaterialDialog;
import app.model.push.Push;

/**
 * Dialog listener that hands the held push, the dialog and the chosen action to
 * MessageListAdapter.onDeleteFailedConfirmed.
 */
public final  class StreamResultForwarder implements MaterialDialog.DialogListener {
    public final  Push stream;

    public StreamResultForwarder(Push stream) {
        this.stream = stream;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        MessageListAdapter.onDeleteFailedConfirmed(stream, dialog, action);
    }
}
