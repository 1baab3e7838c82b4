/*
 * Click listener tied to one AccountFragment. Each click passes that fragment and the view to
 * AccountFragment.forwardProClick.
 */
package app.fragments;

import android.view.View;

public final /* synthetic */ class ForwardClickListener implements View.OnClickListener {
    public final /* synthetic */ AccountFragment fragment;

    public ForwardClickListener(AccountFragment accountFragment) {
        this.fragment = accountFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AccountFragment.forwardProClick(this.fragment, view);
    }
}
