package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.MessageRow;

/**
 * Click listener that forwards the clicked view to MessageRow.handleBodyClick for the captured
 * row.
 */
public final class MessageRowClickDelegate implements View.OnClickListener {
    public final MessageRow row;

    public MessageRowClickDelegate(MessageRow messageRow) {
        this.row = messageRow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MessageRow.handleBodyClick(this.row, view);
    }
}
