package com.cyvirix.android.auth;

import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import com.facebook.login.widget.LoginButton;
import com.cyvirix.android.R;
import com.cyvirix.android.ui.widget.LoginPager;

/**
 * Each view is required; the description string names the field or method in the error raised when
 * the ID is absent.
 */
public class AuthenticationFragment$$ViewInjector<T extends AuthenticationFragment> implements ButterKnife$Injector<T> {

    @Override
    public void inject(ButterKnife$Finder finder, T target, Object source) {
        target.pager = ((LoginPager) ButterKnife$Finder.a((View) finder.findRequiredView(source, R.id.pager, "field 'mPager'")));
        target.facebookLoginButton = (LoginButton) ButterKnife$Finder.a((View) finder.findRequiredView(source, R.id.facebook_login, "field 'mFacebookLoginButton'"));
        View view = (View) finder.findRequiredView(source, R.id.btn_google, "method 'onGoogleClicked'");
        view.setOnClickListener(new AuthenticationFragment$$ViewInjector$1(this, target));
        View view2 = (View) finder.findRequiredView(source, R.id.btn_facebook, "method 'onFacebookClicked'");
        view2.setOnClickListener(new AuthenticationFragment$$ViewInjector$2(this, target));
    }

    /**
     * Clears only the fields; the click listeners stay on the views.
     */
    public void reset(T target) {
        target.pager = null;
        target.facebookLoginButton = null;
    }
}
