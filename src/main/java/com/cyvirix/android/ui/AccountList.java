/*
 * A LinearLayout that adds only the XML inflation constructor and a nested listener for reporting
 * which account was picked; it holds no row logic itself.
 */
package com.cyvirix.android.ui;

import android.accounts.Account;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AccountList extends LinearLayout {
    public AccountList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told which account's row was tapped.
     */
    public interface AccountActionListener {
        void onAccountSelected(Account account);
    }
}
