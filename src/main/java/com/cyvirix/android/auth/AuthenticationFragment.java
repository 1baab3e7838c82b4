/*
 * Hosts the login screen. After inflating, it binds the pager and the Facebook login button from
 * the view and requests the email read permission. It hands the button to the activity when that
 * is an AuthenticationActivity, and on each resume points the pager back at this fragment.
 */
package com.cyvirix.android.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.facebook.login.widget.LoginButton;
import com.cyvirix.android.ui.widget.LoginPager;
import base.BaseFragment;

import java.util.Arrays;

public class AuthenticationFragment extends BaseFragment {
    LoginPager pager;
    LoginButton facebookLoginButton;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130903094, container, false);
        // pager and facebookLoginButton are used after this call with no null check, so this call
        // must set both.
        ButterKnife.bind(this, view);

        facebookLoginButton.setReadPermissions(Arrays.asList("email"));
        if (getActivity() instanceof AuthenticationActivity) {
            ((AuthenticationActivity) getActivity()).setFacebookLoginButton(facebookLoginButton);
        }
		return view;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the pager is linked to this fragment again each time it returns
        // to the foreground.
        pager.setFragment(this);
    }
}
