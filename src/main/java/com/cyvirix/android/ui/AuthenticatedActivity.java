package com.cyvirix.android.ui;

import android.accounts.Account;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.cyvirix.android.auth.AuthenticationActivity;
import com.cyvirix.android.ui.navigation.NavigationItem;
import com.cyvirix.android.ui.navigation.SettingsItem;

import app.util.AccountUtil;
import app.util.AccountUtil.AccountChangedEvent;
import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * Base for activities that work with a Cyvirix account.  The account is passed on to
 * the activities started from here.
 */
public class AuthenticatedActivity extends CyvirixActivity
{
	private Account account;

	@Override
	protected final void addModules(Set set)
	{
		set.add(new NavigationItem(this));
		set.add(new SettingsItem(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}

		final Intent intent = getIntent();
		if (intent.hasExtra("authAccount"))
		{
			account = new Account(intent.getStringExtra("authAccount"), "com.cyvirix");
		}
		else
		{
			account = AccountUtil.getAccount();
		}

		onAuthenticated(savedInstanceState);
	}

	/**
	 * Runs at the end of onCreate, once the account is known: subclasses set up their content here.
	 */
	protected void onAuthenticated(Bundle savedInstanceState)
	{
	}

	@Override
	public void startActivity(Intent intent)
	{
		putAuthAccount(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options)
	{
		putAuthAccount(intent);
		super.startActivity(intent, options);
	}

	private void putAuthAccount(Intent intent)
	{
		if (intent.getComponent() != null && !intent.getComponent().equals(new ComponentName(getPackageName(), AuthenticationActivity.class.getName())))
		{
			intent.putExtra("authAccount", account.name);
		}
	}

	public final Account getAccount()
	{
		return account;
	}

	public final void setAccount(Account account)
	{
		this.account = account;
		getIntent().putExtra("authAccount", account.name);
		EventBus.getDefault().post(new AccountChangedEvent());
	}

	/**
	 * Asks for the compose form of one push type, for the stream that the label names.
	 */
	public static class ComposeFormRequestedEvent extends com.cyvirix.substruct.util.Event
	{
		public final ComposePushType type;
		public final String label;

		public ComposeFormRequestedEvent(ComposePushType type, String label)
		{
			this.type = type;
			this.label = label;
		}
	}
}
