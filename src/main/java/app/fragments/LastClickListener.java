/*
 * Click listener tied to one AccountFragment. Each click passes that fragment and the view to
 * AccountFragment.forwardRemoteFilesClick.
 */
package app.fragments;

import android.view.View;

public final /* synthetic */ class LastClickListener implements View.OnClickListener {
    public final /* synthetic */ AccountFragment fragment;

    public LastClickListener(AccountFragment accountFragment) {
        this.fragment = accountFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AccountFragment.forwardRemoteFilesClick(this.fragment, view);
    }
}
