/*
 * Checks a plug-in settings bundle delivered in the intent and, if it passes, forwards its push
 * fields to PushService as a new service start. doWork sets success only when both the version
 * code and the account name are present. Only then are the extras copied across, with the target
 * chosen by comparing the stored target iden against the signed-in user's iden.
 */
package com.cyvirix.android.tasker.action;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvirix.android.etc.PushService;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.util.L;

import app.util.AccountUtil;

/**
 * Starts the Cyvirix push service to actually perform the requested action.  Any necessary
 * configuration settings are read from the bundle included with the intent.
 */
public class FireService extends BaseIntentService
{
	public FireService()
	{
		super("FireService");
	}

	@Override
	protected final void doWork(Intent intent)
	{
		// Stays false when the bundle is missing or either check fails, so nothing is started in
		// those cases.
		boolean success = false;

		final Bundle extras = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

		if (extras != null)
		{
			// A missing key and a stored 0 are treated alike, since getInt returns 0 for an absent
			// key.
			if (!extras.containsKey("com.cyvirix.android.tasker.VERSION_CODE") ||
				extras.getInt("com.cyvirix.android.tasker.VERSION_CODE") == 0 ) {
				L.error("Plugin bundle must contain the version code");
			} else if (!extras.containsKey("com.cyvirix.android.tasker.ACCOUNT_NAME") ||
				TextUtils.isEmpty(extras.getString("com.cyvirix.android.tasker.ACCOUNT_NAME"))) {
				L.error("Plugin bundle must contain an account name");
				L.error(extras.getString("com.cyvirix.android.tasker.ACCOUNT_NAME"));
			} else {
				success = true;
			}
		}

		if (success) {
			Account account = new Account(extras.getString("com.cyvirix.android.tasker.ACCOUNT_NAME"), "com.cyvirix");
			String targetIden = extras.getString("com.cyvirix.android.tasker.TARGET_IDEN");
			String targetEmail = extras.getString("com.cyvirix.android.tasker.TARGET_EMAIL");

			String currentIden = AccountUtil.getUserIden();

			Intent startIntent = new Intent(this, PushService.class);
			startIntent.putExtra("authAccount", extras.getString("com.cyvirix.android.tasker.ACCOUNT_NAME"));
			startIntent.putExtra("type", extras.getString("com.cyvirix.android.tasker.PUSH_TYPE"));
			startIntent.putExtra(Intent.EXTRA_SUBJECT, extras.getString("com.cyvirix.android.tasker.TITLE"));
			startIntent.putExtra(Intent.EXTRA_TEXT, extras.getString("com.cyvirix.android.tasker.BODY"));

			// When the target is the current user's own iden, no target extra is added. Otherwise
			// a non-empty email takes precedence over the device iden.
			if (!targetIden.equals(currentIden)) {
				if (!TextUtils.isEmpty(targetEmail)) {
					startIntent.putExtra("target_email", targetEmail);
				} else {
					startIntent.putExtra("target_device_iden", targetIden);
				}
			}

			startService(startIntent);
		}
	}
}
