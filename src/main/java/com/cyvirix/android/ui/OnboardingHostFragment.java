/*
 * Hosts the remote-files screens as child fragments in its R.id.content container. After deferred
 * loading it hides the spinner. On a first load it shows either the device list or the
 * remote-files onboarding, chosen by remote_files_onboarded. DeviceSelectedEvent opens
 * RemoteFilesFragment at the root "~". FileRequestEvent opens it at the requested path. Each of
 * these is added to the back stack under that id, so Back returns to the previous level. onResume
 * also colours the status bar.
 */
package com.cyvirix.android.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseFragment;

import com.cyvirix.android.R;

import app.fragments.DeferredLoadFragment;

import app.util.AccountUtil;
import app.util.AndroidUtils;

public class OnboardingHostFragment extends DeferredLoadFragment {
	/**
	 * Assigned in onCreateView. loadContent dereferences it, so the view must exist before content
	 * loads.
	 */
	private View loadingView;

	@Override
	public void onResume() {
		super.onResume();
		Window window = getActivity().getWindow();
		// The light status bar is only set on API 23 and above, and only when the resource flag
		// asks for it.
		if (Build.VERSION.SDK_INT >= 23 && getResources().getBoolean(R.bool.light_system_bars)) {
			AndroidUtils.setLightStatusBar(window);
		}
		window.setStatusBarColor(getResources().getColor(R.color.window_background));
	}

	@Override
	protected void loadContent(Bundle savedInstanceState) {
		loadingView.setVisibility(View.GONE);
		// On recreation the child fragment manager restores its own fragments, so nothing is
		// replaced.
		if (savedInstanceState == null) {
			showInitialOnboarding();
		}
	}

	void showInitialOnboarding() {
		// Popping with a null name and INCLUSIVE clears the whole child back stack before the
		// first screen is shown.
		getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		BaseFragment i = AccountUtil.UserSettings.getBoolean("remote_files_onboarded") ?
				new RemoteDevicesFragment() : new RemoteFilesOnboardingFragment();
		getChildFragmentManager().beginTransaction().replace(R.id.content, i).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	public void onEventMainThread(RemoteFileAdapter.FileRequestEvent event) {
		// The path is used both as the fragment tag and as the back-stack name.
		getChildFragmentManager().beginTransaction().replace(R.id.content,
				RemoteFilesFragment.newInstance(event.device, event.fileId),
				event.fileId)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(event.fileId)
				.commit();
	}

	public void onEventMainThread(DeviceListAdapter.DeviceSelectedEvent event) {
		getChildFragmentManager().beginTransaction().replace(R.id.content, RemoteFilesFragment.newInstance(event.device, "~"), "~")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack("~").commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_parent, container, false);
		loadingView = v.findViewById(R.id.loading);
		return v;
	}
}
