/*
 * Runs the notification-mirroring step of onboarding. Enable stores mirroring_enabled as true,
 * calls MirroringAutoReturn.arm and opens the notification listener settings. Skip stores false
 * and moves straight on. Each onResume checks whether the listener is now enabled and, if so,
 * either advances or asks once for the phone permissions in a dialog. The dialog's request uses
 * code 41, and a result event with that code advances. The next step is SmsOnboardingFragment on
 * SMS-capable devices and OnboardCompleteFragment otherwise.
 */
package com.cyvirix.android.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.analytics.Analytics;

import base.BaseActivity;
import base.BaseFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.mirroring.MirroringAutoReturn;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;

import app.fragments.ActivityClickForwarder;
import app.fragments.ActivityResultForwarder;
import app.fragments.CrossfadeDrawable;
import app.fragments.OnboardCompleteFragment;
import app.fragments.StaticClickForwarder;

import app.resources.Features;

import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.Events;
import app.util.Permissions;

@SuppressWarnings("deprecation")
public class MirroringOnboardingFragment extends BaseFragment {
	/**
	 * This is an instance field and is not saved in the Bundle. A recreated fragment can therefore
	 * show the dialog again.
	 */
	private boolean permissionDialogShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment_onboard_mirroring, container, false);
		Drawable d1 = getResources().getDrawable(R.drawable.notification_access1);
		Drawable d2 = getResources().getDrawable(R.drawable.notification_access2);
		final CrossfadeDrawable cd1 = new CrossfadeDrawable(new Drawable[] {d1, d2});
		ImageView tutorial = (ImageView)v.findViewById(R.id.tutorial);
		tutorial.setBackgroundResource(R.drawable.notification_access1);
		tutorial.setImageDrawable(cd1);
		// The second argument is 2000 - 320 - 424 = 1256.
		cd1.start(320, 2000 - 320 - 424);
		v.findViewById(R.id.enable).setOnClickListener(new StaticClickForwarder());
		v.findViewById(R.id.skip).setOnClickListener(new ActivityClickForwarder(this));
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null state means first creation, so a fragment restored from saved state is not
		// tracked a second time.
		if (savedInstanceState == null) {
			Analytics.trackScreen("onboarding_mirroring");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Until the listener is enabled, resuming does nothing and the user stays on this step. If
		// the listener is enabled and the permissions are held but mirroring_enabled is false,
		// neither branch below runs either.
		if (NotificationMirrorer.isListenerEnabled()) {
			if (AccountUtil.UserSettings.getBoolean("mirroring_enabled") && Permissions.areAllGranted(Features.PHONE_PERMISSIONS)) {
				openNextStep();
			} else if (!Permissions.areAllGranted(Features.PHONE_PERMISSIONS)) {
				// Ask for the phone permissions only once, then move on
				if (!permissionDialogShown) {
					permissionDialogShown = true;
					new MaterialDialog.Builder(getActivity())
							.iconRes(R.drawable.ic_phone)
							.title(R.string.label_phone_permissions)
							.content(R.string.desc_phone_permissions)
							.positiveText(android.R.string.ok)
							.onPositive(new ActivityResultForwarder(this))
							.build()
							.show();
				} else {
					openNextStep();
				}
			}
		}
	}

	public void onEventMainThread(BaseActivity.ActivityResultEvent e) {
		// Listening for this event class stops at the first result, whatever its request code.
		Events.unregisterClass(BaseActivity.ActivityResultEvent.class);
		// 41 must match the code passed in requestPhonePermission.
		if (e.requestCode == 41) {
			openNextStep();
		}
	}

	private void openNextStep() {
		// Example: on a device without SMS the user goes straight to OnboardCompleteFragment.
		BaseFragment fragment = !AndroidUtils.isSmsCapable2() ?
				new OnboardCompleteFragment()
				: new SmsOnboardingFragment();
		((OnboardingActivity)getActivity()).showFragment(fragment);
	}

	private static void enableMirroring(View v) {
		AccountUtil.UserSettings.putBoolean("mirroring_enabled", true);
		// arm is called before the settings screen is opened.
		MirroringAutoReturn.arm();
		AndroidUtils.openNotificationListenerSettings();
	}

	public static void onEnableClick(View v) {
		enableMirroring(v);
	}

	/**
	 * Skipping stores false explicitly, so a value left from an earlier enable does not stay set.
	 */
	private void disableMirroring(View v) {
		AccountUtil.UserSettings.putBoolean("mirroring_enabled", false);
		openNextStep();
	}

	public static void onSkipClick(MirroringOnboardingFragment f, View v) {
		f.disableMirroring(v);
	}

	public static void onPermissionDialogPositive(MirroringOnboardingFragment f, MaterialDialog dialog, DialogAction type) {
		f.requestPhonePermission(dialog, type);
	}

	private void requestPhonePermission(MaterialDialog dialog, DialogAction type) {
		Permissions.requestPermissions(getActivity(), Features.PHONE_PERMISSIONS, 41);
	}
}
