/*
 * Screen that has the user keep a single device account. It lists every account as a row; tapping
 * one requests removal of every other account, then opens the intent passed as the
 * "success_intent" extra, or LaunchActivity if there is none, and finishes. Back presses are
 * ignored, so choosing an account is the way out of this screen.
 */
package com.cyvirix.android.ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import butterknife.ButterKnife;

import com.cyvirix.android.ui.widget.AccountView;
import com.cyvirix.android.util.AccountUtils;
import com.cyvirix.substruct.app.BaseActivity;

public class ForceChooseAccountActivity extends BaseActivity {
    AccountList accountList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903066);
        ButterKnife.bind(this);
        AccountList list = this.accountList;
        Account[] accounts = AccountUtils.getAccounts();
        final AccountList.AccountActionListener listener = new AccountList.AccountActionListener() {
            @Override
            public final void onAccountSelected(Account selected) {
                // Remove every account except the chosen one
                for (int i = 0; i < AccountUtils.getAccounts().length; i++) {
                    Account account = AccountUtils.getAccounts()[i];
                    if (!account.equals(selected)) {
                        AccountUtils.removeAccount(account, null, "force_choose_one");
                    }
                }

                if (getIntent().hasExtra("success_intent")) {
                    startActivity(getIntent().<Intent>getParcelableExtra("success_intent"));
                } else {
                    startActivity(new Intent(ForceChooseAccountActivity.this, LaunchActivity.class));
                }
                finish();
            }
        };
        // Clears any existing children, then adds one AccountView for each account in the array
        // read above.
        list.removeAllViews();
        for (Account account : accounts) {
            AccountView view = (AccountView) LayoutInflater.from(list.getContext())
                    .inflate(2130903123, list, false);
            view.bind(account);
            // Each row's click passes its own account to the shared listener.
            view.setOnClickListener(v -> listener.onAccountSelected(account));
            list.addView(view);
        }
    }

    @Override
    public void onBackPressed() {}
}
