package com.cyvirix.android.auth;

import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import app.accounts.AccountChooser;

import com.facebook.login.widget.LoginButton;
import com.cyvirix.android.R;
import com.cyvirix.android.ui.widget.LoginPager;

/**
 * Each view is required; the description string names the field or method in the error raised when
 * the ID is absent.
 */
public class AuthenticationFragment$$ViewBinder<T extends AuthenticationFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.pager = ((LoginPager) ((View) finder.findRequiredView(source, R.id.pager, "field 'mPager'")));
        target.facebookLoginButton = (LoginButton) ((View) finder.findRequiredView(source, R.id.facebook_login, "field 'mFacebookLoginButton'"));
        View view = (View) finder.findRequiredView(source, R.id.btn_google, "method 'onGoogleClicked'");
        view.setOnClickListener(new GoogleClick(this, target));
        View view2 = (View) finder.findRequiredView(source, R.id.btn_facebook, "method 'onFacebookClicked'");
        view2.setOnClickListener(new FacebookClick(this, target));
    }

    /**
     * Clears only the fields; the click listeners stay on the views.
     */
    public void unbind(T target) {
        target.pager = null;
        target.facebookLoginButton = null;
    }

    /**
     * Google button handler; the base class debounces repeated clicks.
     */
    static class GoogleClick extends DebouncingOnClickListener {
        final AuthenticationFragment fragment;
        final AuthenticationFragment$$ViewBinder injector;

        GoogleClick(AuthenticationFragment$$ViewBinder injector, AuthenticationFragment authenticationFragment) {
            super();
            this.injector = injector;
            this.fragment = authenticationFragment;
        }

        @Override
        public final void doClick(View view) {
            AuthenticationFragment authenticationFragment = this.fragment;
            Intent intent = AccountChooser.createIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
            // Started from the activity, so the result goes to the activity's onActivityResult with
            // request code 14 (the picked account), not to this fragment.
            authenticationFragment.getActivity().startActivityForResult(intent, 14);
        }
    }

    static class FacebookClick extends DebouncingOnClickListener {
        final AuthenticationFragment fragment;
        final AuthenticationFragment$$ViewBinder injector;

        FacebookClick(AuthenticationFragment$$ViewBinder injector, AuthenticationFragment authenticationFragment) {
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
}
