/*
 * Click listener that ShareTargetAdapter sets on each row. It passes the adapter, the PushTarget
 * bound to that row and the clicked view to ShareTargetAdapter.onStreamClick.
 */
package app.fragments;

import android.view.View;

import app.model.push.PushTarget;

public final class ShareTargetClickDelegate implements View.OnClickListener {
    public final ShareTargetAdapter adapter;
    public final PushTarget target;

    public ShareTargetClickDelegate(ShareTargetAdapter shareTargetAdapter, PushTarget pushTarget) {
        this.adapter = shareTargetAdapter;
        this.target = pushTarget;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ShareTargetAdapter.onStreamClick(this.adapter, this.target, view);
    }
}
