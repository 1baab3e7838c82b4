package app.fragments;

import com.cyvirix.android.ui.MessageListAdapter;

import app.dialog.DialogAction;
import app.dialog.MaterialDialog;
import app.model.push.Push;

/**
 * Dialog listener that hands the held push, the dialog and the chosen action to
 * MessageListAdapter.onDeleteConfirmed.
 */
public final  class ChannelResultListener implements MaterialDialog.DialogListener {
    public final  Push stream;

    /**
     * Holds the push to be deleted for MessageListAdapter.onDeleteConfirmed.
     */
    public ChannelResultListener(Push stream) {
        this.stream = stream;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        MessageListAdapter.onDeleteConfirmed(stream, dialog, action);
    }
}
