package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.MessageRow;

/**
 * Long-click listener. The result of MessageRow.handleBodyLongClick decides whether the long
 * click is consumed.
 */
public final class MessageRowLongClickDelegate implements View.OnLongClickListener {
    public final MessageRow row;

    public MessageRowLongClickDelegate(MessageRow messageRow) {
        this.row = messageRow;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        return MessageRow.handleBodyLongClick(this.row, view);
    }
}
