/*
 * Each time an activity resumes, tints the status bar dark green, and on KitKat and later also the
 * navigation bar when one exists.
 */
package com.cyvirix.android.ui;

import android.os.Build;
import android.view.View;

import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class CyvirixActivity extends BaseActivity {
	public SystemBarTintManager tintManager;

	@Override
	protected void onResume() {
		super.onResume();

		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setTintColor(getResources().getColor(R.color.dark_green));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (tintManager.getConfig().hasNavigtionBar()) {
				tintManager.setNavigationBarTintEnabled(true);
				tintManager.setNavigationBarTintResource(R.color.dark_green);
			}

			// Moves the root view down by the status bar height so content is not drawn under the
			// tinted bar; a layout without a view with id root is left unpadded.
			int padding = tintManager.getConfig().getStatusBarHeight();
			View main = findViewById(R.id.root);
			if (main != null) {
				main.setPadding(0, padding, 0, 0);
			}
		}
	}
}
