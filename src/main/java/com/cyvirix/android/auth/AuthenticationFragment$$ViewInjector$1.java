package com.cyvirix.android.auth;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.common.AccountPicker;

/**
 * Google button handler; the base class debounces repeated clicks.
 */
class AuthenticationFragment$$ViewInjector$1 extends DebouncingOnClickListener {
    final AuthenticationFragment fragment;
    final AuthenticationFragment$$ViewInjector injector;

    AuthenticationFragment$$ViewInjector$1(AuthenticationFragment$$ViewInjector injector, AuthenticationFragment authenticationFragment) {
        super();
        this.injector = injector;
        this.fragment = authenticationFragment;
    }

    @Override
    public final void doClick(View view) {
        AuthenticationFragment authenticationFragment = this.fragment;
        Intent intent = AccountPicker.a(new String[]{"com.google"});
        // Started from the activity, so the result goes to the activity's onActivityResult with
        // request code 15, not to this fragment.
        authenticationFragment.getActivity().startActivityForResult(intent, 15);
    }
}
