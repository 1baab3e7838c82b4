/*
 * Click listener for the account screen's send-feedback row. It keeps the fragment and passes each
 * click to AccountFragment.forwardSendFeedback.
 */
package app.fragments;

import android.view.View;

public final class AccountInfoClickListener implements View.OnClickListener {
    public final AccountFragment fragment;

    public AccountInfoClickListener(AccountFragment accountFragment) {
        this.fragment = accountFragment;
    }

    @Override
    public final void onClick(View view) {
        AccountFragment.forwardSendFeedback(this.fragment, view);
    }
}
