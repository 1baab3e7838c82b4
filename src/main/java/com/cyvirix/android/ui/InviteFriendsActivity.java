/*
 * Hosts the invite flow in the content container. An InviteFriendsFragment is shown first, and
 * inviteFriends replaces it with an InvitingFragment and passes the invitees and account name to
 * InviteFriendsService. Back presses go to the invite fragment first, and navigation is
 * intercepted only while inviting for a calling activity.
 */
package com.cyvirix.android.ui;

import androidx.fragment.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.InviteFriendsService;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.analytics.EventProperties;

import java.util.ArrayList;
import java.util.Set;

/**
 * Allows the user to invite friends to use Cyvirix.
 */
public class InviteFriendsActivity extends AuthenticatedActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);

		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.content, new InviteFriendsFragment()).commit();

			EventProperties event = new EventProperties();
			event.put("screen", "invite_friends");
			Analytics.track("android_goto", event);
		}
	}

	@Override
	public void onBackPressed()
	{
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		// The default back handling runs unless the current fragment is an InviteFriendsFragment
		// whose handleBackPressed returns true.
		if (fragment == null || !(fragment instanceof InviteFriendsFragment) || !((InviteFriendsFragment)fragment).handleBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected final boolean interceptsNavigation()
	{
		// Only while inviting, and only if this activity was started for a result
		return getSupportFragmentManager().findFragmentById(R.id.content) instanceof InvitingFragment && getCallingActivity() != null;
	}

	protected final void inviteFriends(Set invitees)
	{
		getSupportFragmentManager().beginTransaction().replace(R.id.content, new InvitingFragment()).commit();

		final Intent intent = new Intent(this, InviteFriendsService.class);
		intent.putExtra("authAccount", getAccount().name);
		// The raw set is copied into an ArrayList because this extra takes a list; its elements
		// must be Parcelable.
		intent.putParcelableArrayListExtra("invitees", new ArrayList<>(invitees));
		startService(intent);
	}
}
