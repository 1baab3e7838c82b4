package com.cyvirix.android.auth;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AuthenticationFragment$$ViewInjector$2 extends DebouncingOnClickListener {
    final AuthenticationFragment fragment;
    final AuthenticationFragment$$ViewInjector injector;

    AuthenticationFragment$$ViewInjector$2(AuthenticationFragment$$ViewInjector injector, AuthenticationFragment authenticationFragment) {
        super();
        this.injector = injector;
        this.fragment = authenticationFragment;
    }

    @Override
    public final void doClick(View view) {
        // Clicks the hidden LoginButton so its login runs with the email permission set in
        // onCreateView.
        this.fragment.facebookLoginButton.performClick();
    }
}
