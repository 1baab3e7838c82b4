package com.cyvirix.android.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.InviteFriendsService;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.analytics.AnalyticsEvent;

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
			getFragmentManager().beginTransaction().add(R.id.content, new InviteFriendsFragment()).commit();

			AnalyticsEvent event = new AnalyticsEvent("android_goto");
			event.addProperty("screen", "invite_friends");
			Analytics.track(event);
		}
	}

	@Override
	public void onBackPressed()
	{
		final Fragment fragment = getFragmentManager().findFragmentById(R.id.content);
		if (fragment == null || !(fragment instanceof InviteFriendsFragment) || !((InviteFriendsFragment)fragment).handleBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected final boolean interceptsNavigation()
	{
		// Only while inviting, and only if this activity was started for a result
		return getFragmentManager().findFragmentById(R.id.content) instanceof InvitingFragment && getCallingActivity() != null;
	}

	protected final void inviteFriends(Set invitees)
	{
		getFragmentManager().beginTransaction().replace(R.id.content, new InvitingFragment()).commit();

		final Intent intent = new Intent(this, InviteFriendsService.class);
		intent.putExtra("authAccount", getAccount().name);
		intent.putParcelableArrayListExtra("invitees", new ArrayList<>(invitees));
		startService(intent);
	}
}
