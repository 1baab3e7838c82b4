/*
 * Redirects to sign-in when no account exists: onCreate checks User.hasAccount and, if there is
 * none, starts AuthenticateActivity and returns true to report the redirect, otherwise false.
 */
package com.cyvirix.android.ui.components;

import android.content.Intent;
import android.os.Bundle;

import com.cyvirix.android.auth.AuthenticateActivity;
import com.cyvirix.android.auth.User;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;

public class AccountVerificationComponent extends Component
{
    public AccountVerificationComponent(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    public final boolean onCreate(Bundle savedInstanceBundle)
    {
        if (!User.hasAccount())
        {
            Intent intent = new Intent(activity, AuthenticateActivity.class);
            // Passes the intent that opened this activity to the sign-in screen under
            // "success_intent".
            intent.putExtra("success_intent", activity.getIntent());
            activity.startActivity(intent);
            return true;
        }
        return false;
    }
}
