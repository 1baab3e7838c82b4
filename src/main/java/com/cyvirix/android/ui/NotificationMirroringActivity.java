package com.cyvirix.android.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.analytics.AnalyticsEvent;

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
			getFragmentManager().beginTransaction().add(R.id.content, new NotificationMirroringPromptFragment()).commit();

			AnalyticsEvent event = new AnalyticsEvent("android_goto");
			event.addProperty("screen", "notification_mirroring_prompt");
			Analytics.track(event);
		}
	}

	protected final void showSettingsFragment()
	{
		getFragmentManager().beginTransaction()
				.replace(R.id.content, new NotificationMirroringSettingsFragment())
				.addToBackStack(null)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();
	}
}
