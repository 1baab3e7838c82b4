/*
 * Click listener that forwards the PushTarget captured at construction and the clicked view to the
 * static ConversationAdapter2.onArchiveClicked.
 */
package app.fragments;

import android.view.View;

import app.model.push.PushTarget;

public final class ShareDeviceClickDelegate implements View.OnClickListener {
    public final PushTarget target;

    public ShareDeviceClickDelegate(PushTarget pushTarget) {
        this.target = pushTarget;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConversationAdapter2.onArchiveClicked(this.target, view);
    }
}
