/*
 * Forwards each click to GoogleSignInFragment.handleSignInClick with the fragment given at
 * construction, so the click starts that fragment's account picker.
 */
package app.auth;

import android.view.View;

public final class GoogleSignInClickListener implements View.OnClickListener {
    public final GoogleSignInFragment fragment;

    public GoogleSignInClickListener(GoogleSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        GoogleSignInFragment.handleSignInClick(fragment, view);
    }
}
