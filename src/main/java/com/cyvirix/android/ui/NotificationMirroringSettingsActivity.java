/*
 * Lists installed packages sorted by label so the user can switch notification mirroring on or off
 * per app through MirroringDisabledApps. There are also menu actions to enable or disable
 * mirroring for every listed app at once. onCreate puts a non-selectable header above an
 * ApplicationsAdapter, and onResume rebuilds the package list every time the screen returns. The
 * menu handlers walk that same list and redraw the adapter. mApplications stays null until the
 * first onResume, so the menu actions check for null.
 */
package com.cyvirix.android.ui;

import android.app.ActionBar;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cyvirix.android.R;
import com.cyvirix.android.notifications.mirroring.MirroringDisabledApps;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.app.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationMirroringSettingsActivity extends BaseActivity {

	/**
	 * Holds the list last given to the adapter, so bulk actions cover exactly the rows on screen.
	 */
	private List<PackageInfo> mApplications;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		setContentView(R.layout.activity_notification_mirroring_settings);
		final ListView listView = (ListView)findViewById(android.R.id.list);
		// Adding a header makes the ListView wrap the adapter in a HeaderViewListAdapter, which
		// onResume and the menu handler unwrap. The final false keeps the header from being
		// selected.
		listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.header_manage_apps, null), null, false);
		final ApplicationsAdapter adapter = new ApplicationsAdapter(this);
		listView.setAdapter(adapter);
		// A null bundle means first creation, so a rotation does not log the view again.
		if (savedInstanceState == null) {
			Analytics.track("view_notification_mirroring_settings");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		final ListView listView = (ListView)findViewById(android.R.id.list);
		final ApplicationsAdapter adapter = (ApplicationsAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
		// Reloading here picks up apps installed or removed while the screen was away.
		mApplications = getApplications();
		adapter.setApplications(mApplications);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		final ListView listView = (ListView)findViewById(android.R.id.list);
		final ApplicationsAdapter adapter = (ApplicationsAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();

		switch (item.getItemId()) {
			case R.id.menu_select_all: {
				if (mApplications != null) {
					for (PackageInfo application : mApplications) {
						MirroringDisabledApps.enable(application.packageName);
					}
					// The toggles change shared state only, so the adapter must be told to redraw.
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case R.id.menu_unselect_all: {
				if (mApplications != null) {
					for (PackageInfo application : mApplications) {
						MirroringDisabledApps.disable(application.packageName);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
			default: {
				// Other items, such as the home button, fall through to BaseActivity.
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.activity_notification_mirroring_settings, menu);
		return true;
	}

	private List<PackageInfo> getApplications() {
		final List<String> applicationNames = new ArrayList<String>();
		// Several packages can share one label, so each label maps to a list of packages.
		final Map<String, List<PackageInfo>> applicationsMap = new HashMap<String, List<PackageInfo>>();
		final PackageManager packageManager = getPackageManager();
		final List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			// loadLabel gives the visible label, falling back to another name when none is set.
			final String applicationName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
			applicationNames.add(applicationName);
			List<PackageInfo> sameLabel = applicationsMap.get(applicationName);
			if (sameLabel == null) {
				sameLabel = new ArrayList<PackageInfo>();
				applicationsMap.put(applicationName, sameLabel);
			}
			sameLabel.add(packageInfo);
		}
		// String order is case-sensitive, so "Zebra" sorts before "apple".
		Collections.sort(applicationNames);
		final List<PackageInfo> applications = new ArrayList<PackageInfo>(applicationNames.size());
		for (String applicationName : applicationNames) {
			// A label appears once per package that has it, so each repeat removes the next
			// package under it. Two packages labelled "Settings" are taken one per pass, and the
			// result is as long as the installed list.
			applications.add(applicationsMap.get(applicationName).remove(0));
		}
		return applications;
	}
}
