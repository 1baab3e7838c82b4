package com.cyvirix.android.ui.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyvirix.android.ui.SettingsActivity;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.services.LogService;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.Code;

class DrawerView$3 implements Runnable {
	final DrawerView drawerView;
	final View secondaryItem;

	DrawerView$3(DrawerView drawerView, View secondaryItem) {
		super();
		this.drawerView = drawerView;
		this.secondaryItem = secondaryItem;
	}

	// Opens the settings, or a feedback e-mail with the log attached
	@Override public void run() {
		// Any other id does nothing.
		if (secondaryItem.getId() == 2131624243) {
			drawerView.mActivity.startActivity(new Intent(drawerView.mActivity, SettingsActivity.class));
		} else if (secondaryItem.getId() == 2131624244) {
			// The recipient depends on isDebuggable(), and only the first four characters of the
			// device id go into the subject.
			String mailto = Code.format("mailto:%s?subject=Android Feedback/Bug Report (v%s / %s)", (AndroidUtils.isDebuggable() ? "debug@mail.example" : "feedback@mail.example"), AndroidUtils.getPackageInfo().versionName, BaseApplication.getDeviceId().substring(0, 4));
			Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(mailto));
			intent.addFlags(268435456);
			// The current log is attached as the stream extra.
			intent.putExtra("android.intent.extra.STREAM", LogService.getLogUri());
			// A chooser is shown, so the user picks which mail app sends the message.
			drawerView.mActivity.startActivity(Intent.createChooser(intent, drawerView.mActivity.getString(2131165420)));
		}
	}
}
