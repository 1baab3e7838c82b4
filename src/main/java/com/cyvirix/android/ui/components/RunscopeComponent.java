/*
 * Adds a debug-only options item that switches ApiEndpoints' debug mode. The item appears only in
 * debuggable builds, and its title reflects the current state.
 */
package com.cyvirix.android.ui.components;

import android.view.Menu;
import android.view.MenuItem;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.DemoMode;

public class RunscopeComponent extends Component {
	public RunscopeComponent(final BaseActivity activity) {
		super(activity);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		if (!AndroidUtils.isDebuggable()) {
			return false;
		}

		DemoMode.isDemoMode();

		MenuItem item = menu.add(Menu.NONE, R.id.menu_dogfooding_mode, Menu.NONE, "Runscope");
		if (ApiEndpoints.isDebug()) {
			item.setTitle("Turn off Runscope");
		}
		else {
			item.setTitle("Turn on Runscope");
		}

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.menu_dogfooding_mode) {
			// Invalidating the menu makes onCreateOptionsMenu run again, so the title flips to
			// match the new state.
			ApiEndpoints.toggleDebug();
			activity.invalidateOptionsMenu();
			return true;
		}

		return false;
	}
}
