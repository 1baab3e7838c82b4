/*
 * Shows the GCM error layout and, on first creation only, records an analytics visit and passes
 * the error to AccountUtil.
 */
package com.cyvirix.android.ui;

import android.app.ActionBar;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.analytics.EventProperties;

import app.util.AccountUtil;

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

		// Skipped when restoring from saved state, so a rotation neither counts a second visit nor
		// repeats the error handling.
		if (savedInstanceState == null)
		{
			EventProperties event = new EventProperties();
			event.put("screen", "gcm_error");
			Analytics.track("android_goto", event);

			AccountUtil.handleGcmError();
		}

		setContentView(R.layout.activity_gcm_error);
	}
}
