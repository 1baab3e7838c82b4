package com.cyvirix.android.ui;

import android.os.Build;
import android.view.View;

import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.util.AppInfo;

public class CyvirixActivity extends BaseActivity {
	public com.a.a.a_2 tintManager;

	@Override
	protected void onResume() {
		super.onResume();

		tintManager = new com.a.a.a_2(this);
		tintManager.a();
		tintManager.a(getResources().getColor(R.color.dark_green));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (AppInfo.hasNavigationBar(this)) {
				tintManager.b();
				tintManager.c();
			}

			int padding = tintManager.d().b();
			View main = findViewById(R.id.root);
			if (main != null) {
				main.setPadding(0, padding, 0, 0);
			}
		}
	}
}
