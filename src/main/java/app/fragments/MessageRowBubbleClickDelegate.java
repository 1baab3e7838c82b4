/*
 * Click listener that forwards the clicked view, with the MessageRow captured at construction, to
 * the static MessageRow.handleBubbleClick.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.MessageRow;

public final class MessageRowBubbleClickDelegate implements View.OnClickListener {
    public final MessageRow row;

    public MessageRowBubbleClickDelegate(MessageRow messageRow) {
        this.row = messageRow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MessageRow.handleBubbleClick(this.row, view);
    }
}
