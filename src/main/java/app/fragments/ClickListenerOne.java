/*
 * Click listener tied to one AccountFragment. Each click passes that fragment and the clicked view
 * to AccountFragment.forwardSettingsClick, which does the actual handling.
 */
package app.fragments;

import android.view.View;

public final /* synthetic */ class ClickListenerOne implements View.OnClickListener {
    public final /* synthetic */ AccountFragment fragment;

    public ClickListenerOne(AccountFragment accountFragment) {
        this.fragment = accountFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AccountFragment.forwardSettingsClick(this.fragment, view);
    }
}
