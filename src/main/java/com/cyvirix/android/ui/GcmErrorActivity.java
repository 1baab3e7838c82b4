package com.cyvirix.android.ui;

import android.app.ActionBar;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.android.util.AccountUtil;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.analytics.AnalyticsEvent;

/**
 * Screen shown for a GCM error.
 */
public class GcmErrorActivity extends CyvirixActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		if (savedInstanceState == null)
		{
			AnalyticsEvent event = new AnalyticsEvent("android_goto");
			event.addProperty("screen", "gcm_error");
			Analytics.track(event);

			AccountUtil.handleGcmError();
		}

		setContentView(R.layout.activity_gcm_error);
	}
}
