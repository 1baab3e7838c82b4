/*
 * Chip that shows an account: it sets chip mode 1 when built and uses the account name as its
 * label.
 */
package com.cyvirix.android.ui.widget;

import android.accounts.Account;
import android.content.Context;
import android.util.AttributeSet;

public class AccountView extends ChipView {
	public AccountView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setMode(1);
	}

	public void bind(Account account) {
		label.setText(account.name);
	}
}
