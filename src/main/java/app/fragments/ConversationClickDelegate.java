/*
 * Click listener that forwards the clicked view, together with the StreamFragment captured at
 * construction, to the static StreamFragment.showHelpAction.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.StreamFragment;

public final class ConversationClickDelegate implements View.OnClickListener {
    public final StreamFragment fragment;

    public ConversationClickDelegate(StreamFragment streamFragment) {
        this.fragment = streamFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        StreamFragment.showHelpAction(this.fragment, view);
    }
}
