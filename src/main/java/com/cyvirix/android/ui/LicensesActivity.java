/*
 * Hosts LicensesFragment under a toolbar whose up arrow finishes the activity.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.cyvirix.android.R;

import app.analytics.Analytics;
import base.BaseActivity;
import app.fragments.LicensesFragment;

public class LicensesActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toolbar);
		toolbar = findViewById(R.id.toolbar);
		toolbarExtended = findViewById(R.id.toolbar_extended);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on first creation: after recreation the fragment manager restores the existing
		// fragment, and replacing it would discard that one. The screen view is also tracked only
		// once.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, new LicensesFragment())
					.commit();
			Analytics.trackScreen("licenses");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up finishes rather than navigating to a declared parent, so the user returns to
			// whichever screen started this one.
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
