/*
 * Runs the remote-files step of onboarding. Enable requests REMOTE_FILES_PERMISSIONS with code 42,
 * or turns remote files on at once if they are already held. The result event stores
 * remote_files_enabled as whether all of them were granted. Skip stores false. Skip, an
 * already-granted enable and a code-42 result each end in finishOnboarding. That method marks the
 * step done, moves on, and schedules a sync.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;

import base.BaseActivity;
import base.BaseFragment;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;

import app.fragments.ClickForwarder;
import app.fragments.DelegatingClickListener;
import app.fragments.OnboardCompleteFragment;

import app.resources.Features;

import app.util.AccountUtil;
import app.util.Events;
import app.util.Permissions;

public class RemoteFilesOnboardingFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment_onboard_remote_access, container, false);
		v.findViewById(R.id.enable).setOnClickListener(new ClickForwarder(this));
		v.findViewById(R.id.skip).setOnClickListener(new DelegatingClickListener(this));
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Analytics.trackScreen("onboarding_remote_files");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.label_remote_files);
		// The padding is removed only when this screen sits inside OnboardingHostFragment.
		if (getParentFragment() instanceof OnboardingHostFragment) {
			getView().setPadding(0, 0, 0, 0);
		}
	}

	private void finishOnboarding() {
		// This flag is set first, and OnboardingHostFragment reads it to open the device list next
		// time instead of this step.
		AccountUtil.UserSettings.putBoolean("remote_files_onboarded", true);
		if (getActivity() instanceof OnboardingActivity) {
			((OnboardingActivity)getActivity()).showFragment(new OnboardCompleteFragment());
		} else {
			// Outside OnboardingActivity this must be a child fragment, and its parent must own an
			// R.id.content container.
			RemoteDevicesFragment i = new RemoteDevicesFragment();
			getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.content, i).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
		SyncReceiver.scheduleSync();
	}

	private void requestRemoteFilesPermission(View v) {
		String[] permissions;
		if (!Permissions.areAllGranted(permissions = Features.REMOTE_FILES_PERMISSIONS)) {
			Permissions.requestPermissions(getActivity(), permissions, 42);
		} else {
			AccountUtil.UserSettings.putBoolean("remote_files_enabled", true);
			finishOnboarding();
		}
	}

	public void onEventMainThread(BaseActivity.ActivityResultEvent e) {
		// Listening stops after the first result event, whatever its code.
		Events.unregisterClass(BaseActivity.ActivityResultEvent.class);
		if (e.requestCode == 42) {
			// A partial grant stores false, but onboarding still finishes.
			AccountUtil.UserSettings.putBoolean("remote_files_enabled", Permissions.areAllGranted(Features.REMOTE_FILES_PERMISSIONS));
			finishOnboarding();
		}
	}

	private void disableRemoteFiles(View v) {
		AccountUtil.UserSettings.putBoolean("remote_files_enabled", false);
		finishOnboarding();
	}

	public static void onEnableClick(RemoteFilesOnboardingFragment f, View v) {
		f.requestRemoteFilesPermission(v);
	}

	public static void onSkipClick(RemoteFilesOnboardingFragment f, View v) {
		f.disableRemoteFiles(v);
	}
}
