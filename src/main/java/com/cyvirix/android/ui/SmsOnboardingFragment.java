/*
 * Runs the SMS-sync step of onboarding. Enable shows a disclosure dialog.
 * onPermissionDialogPositive requests SMS_PERMISSIONS with code 40, or enables sync at once if
 * they are already held. A code-40 result with all of them granted also enables sync. Both
 * enabling paths go through checkProtectedApps, which shows a protected-apps dialog when the
 * helper is available and otherwise moves on. onDisclosureOk sets a static flag that makes the
 * next onResume advance. Skip stores sms_sync_enabled as false and moves on.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.analytics.Analytics;

import base.BaseActivity;
import base.BaseFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;

import app.fragments.ChannelDialogCallback;
import app.fragments.DelegatingClickListener2;
import app.fragments.DialogCallback;
import app.fragments.SkipClickDelegate;
import app.fragments.OnboardCompleteFragment;

import app.resources.Features;

import app.util.AccountUtil;
import app.util.Events;
import app.util.HuaweiProtectedApps;
import app.util.Permissions;

public class SmsOnboardingFragment extends BaseFragment {
	/**
	 * Being static, the flag is shared by every instance. Once it is true, every later resume of
	 * this step advances at once.
	 */
	private static boolean smsDisclosureAccepted;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String privacyLabel = getString(R.string.label_privacy_policy_sms);
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment_onboard_sms, container, false);
		TextView linklabel = (TextView)v.findViewById(R.id.privacy);
		// The label is wrapped in an anchor and parsed by Html.fromHtml. LinkMovementMethod then
		// makes the link tappable.
		linklabel.setText(Html.fromHtml(String.format("<a href=\"https://help.example/articles/play-store-privacy-policy/\">%s</a>", privacyLabel)));
		linklabel.setMovementMethod(LinkMovementMethod.getInstance());

		v.findViewById(R.id.enable).setOnClickListener(new DelegatingClickListener2(this));
		v.findViewById(R.id.skip).setOnClickListener(new SkipClickDelegate(this));
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Analytics.trackScreen("onboarding_sms");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the screen opened by onDisclosureOk lands here and advances.
		if (smsDisclosureAccepted) {
			openNextStep();
		}
	}

	public void onEventMainThread(BaseActivity.ActivityResultEvent e) {
		Events.unregisterClass(BaseActivity.ActivityResultEvent.class);
		// 40 must match the request code in requestSmsPermission. Listening ends on the first
		// result event, whatever its code. Sync is turned on only when every permission was
		// granted; otherwise the user stays on this step.
		if (e.requestCode == 40 && Permissions.areAllGranted(Features.SMS_PERMISSIONS)) {
			AccountUtil.UserSettings.putBoolean("sms_sync_enabled", true);
			checkProtectedApps();
		}
	}

	private void checkProtectedApps() {
		// In this branch the method does not advance. Moving on relies on onResume once
		// smsDisclosureAccepted is set.
		if (HuaweiProtectedApps.isAvailable()) {
			new MaterialDialog.Builder(getActivity())
					.content(R.string.desc_huawei_protected_apps)
					.contentColor(getResources().getColor(R.color.text_primary))
					.neutralText(R.string.label_manage)
					.onNeutral(new DialogCallback())
					.build()
					.show();
		} else {
			openNextStep();
		}
	}

	private void openNextStep() {
		((OnboardingActivity)getActivity()).showFragment(new OnboardCompleteFragment());
	}

	private static void smsDisclosureOk(MaterialDialog dialog, DialogAction which) {
		// The flag is set before the settings screen opens, so the following onResume sees it.
		smsDisclosureAccepted = true;
		HuaweiProtectedApps.openProtectedApps();
	}

	public static void onDisclosureOk(MaterialDialog dialog, DialogAction which) {
		smsDisclosureOk(dialog, which);
	}

	private void disableSmsSync(View v) {
		// Skipping stores false explicitly, so a value left from an earlier enable does not stay
		// set.
		AccountUtil.UserSettings.putBoolean("sms_sync_enabled", false);
		openNextStep();
	}

	public static void onSkipClick(SmsOnboardingFragment f, View v) {
		f.disableSmsSync(v);
	}

	private void requestSmsPermission(MaterialDialog dialog, DialogAction which) {
		// Sync needs all of SMS_PERMISSIONS, so the prompt is skipped only once all are held.
		if (!Permissions.areAllGranted(Features.SMS_PERMISSIONS)) {
			// 40 must match the code checked in onEventMainThread.
			Permissions.requestPermissions(getActivity(), Features.SMS_PERMISSIONS, 40);
		} else {
			AccountUtil.UserSettings.putBoolean("sms_sync_enabled", true);
			checkProtectedApps();
		}
	}

	public static void onPermissionDialogPositive(SmsOnboardingFragment f, MaterialDialog dialog, DialogAction which) {
		f.requestSmsPermission(dialog, which);
	}

	private void showSmsDisclosure(View v) {
		// Only the positive button has a callback. The deny button just closes the dialog and
		// leaves the user on this step.
		new MaterialDialog.Builder(getActivity())
				.iconRes(R.drawable.ic_sms)
				.contentColor(getResources().getColor(R.color.text_primary))
				.title(R.string.label_sms_sync)
				.content(R.string.desc_sms_disclosure)
				.positiveText(R.string.label_accept)
				.negativeText(R.string.label_deny)
				.onPositive(new ChannelDialogCallback(this))
				.build()
				.show();
	}

	public static void onEnableClick(SmsOnboardingFragment f, View v) {
		f.showSmsDisclosure(v);
	}

}
