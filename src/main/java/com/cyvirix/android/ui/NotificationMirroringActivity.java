/*
 * Opens on the mirroring prompt fragment and logs the screen visit on first creation only.
 * showSettingsFragment then swaps the prompt for MirroringSettingsFragment in the same container.
 */
package com.cyvirix.android.ui;

import androidx.fragment.app.FragmentTransaction;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.analytics.EventProperties;

import app.fragments.MirroringSettingsFragment;

/**
 * Shows the notification mirroring prompt and, on request, the mirroring settings.
 */
public class NotificationMirroringActivity extends AuthenticatedActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);

		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.content, new MirroringFragment()).commit();

			EventProperties event = new EventProperties();
			event.put("screen", "notification_mirroring_prompt");
			Analytics.track("android_goto", event);
		}
	}

	protected final void showSettingsFragment()
	{
		// The settings fragment goes on the back stack, so pressing back returns to the prompt
		// instead of leaving the activity.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, new MirroringSettingsFragment())
				.addToBackStack(null)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();
	}
}
