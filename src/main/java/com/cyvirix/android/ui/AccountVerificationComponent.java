/*
 * Sends the user to log in when no account exists. In onCreate it checks the account list. If it
 * is empty, it starts AuthenticatorActivity from the host activity and returns true; with one or
 * more accounts it returns false and starts nothing.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;

import com.cyvirix.android.accounts.AccountsUtils;
import com.cyvirix.android.auth.ui.AuthenticatorActivity;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;

public class AccountVerificationComponent extends Component {

    private final BaseActivity mActivity;

    public AccountVerificationComponent(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onCreate(Bundle savedInstanceState) {
        // If there are no accounts...
        if (AccountsUtils.getAccounts().length == 0) {
            // Ask the user to log in.
            final Intent i = new Intent(mActivity, AuthenticatorActivity.class);
            mActivity.startActivity(i);
            return true;
        } else {
            return false;
        }
    }
}
