/*
 * Starts an authorization request from a URI whose scope, token and client_id query parameters
 * become the arguments of an AuthorizeFragment. The fragment does the loading and takes the user's
 * choice.
 */
package com.cyvirix.android.auth;

import android.net.Uri;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.android.base.AuthenticatedActivity;

import app.analytics.Analytics;

public class AuthorizeActivity extends AuthenticatedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);

        // Runs only on a first creation. After a recreation the fragment manager restores the
        // fragment it already holds, so adding it again would stack a second copy and track the
        // screen twice.
        if (savedInstanceState == null) {
            Uri intentData = getIntent().getData();
            String scope = intentData.getQueryParameter("scope");
            String token = intentData.getQueryParameter("token");
            String clientId = intentData.getQueryParameter("client_id");

            Bundle arguments = new Bundle();
            arguments.putString("scope", scope);
            arguments.putString("token", token);
            arguments.putString("client_id", clientId);

            AuthorizeFragment authorizeFragment = new AuthorizeFragment();
            authorizeFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, authorizeFragment).commit();

            Analytics.trackScreen("authorize");
        }
    }
}
