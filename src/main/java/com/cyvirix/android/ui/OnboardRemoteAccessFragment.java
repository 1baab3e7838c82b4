/*
 * Step that offers remote file access, shown either in the onboarding activity or nested under a
 * parent fragment. enable requests the remote-files permissions when any are missing and waits for
 * the result event; if all are held, it stores the preference and finishes at once. skip stores
 * the preference as off. finishOnboarding marks the step as done, shows the next screen for
 * whichever host is present, and schedules a sync.
 */
package com.cyvirix.android.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvirix.android.R;
import com.cyvirix.android.base.PermissionsResult;
import com.cyvirix.android.etc.SyncReceiver;

import app.analytics.Analytics;
import app.fragments.OnboardCompleteFragment;
import app.resources.Features;
import app.util.Events;
import app.util.Permissions;
import app.util.Prefs;
import base.BaseFragment;

public class OnboardRemoteAccessFragment extends BaseFragment {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Analytics.trackScreen("onboarding_remote_files");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.fragment_onboard_remote_access, container, false);
        ButterKnife.bind(this, ret);
        return ret;
    }

    @Override public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        activity.setTitle(R.string.label_remote_files);

        // When nested in OnboardingHostFragment, the layout's padding is removed.
        if (getParentFragment() instanceof OnboardingHostFragment) {
            getView().setPadding(0, 0, 0, 0);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PermissionsResult event) {
        Events.unregisterClass(PermissionsResult.class);

        switch (event.requestCode) {
            case 42:
                // The preference records whether every permission ended up granted, so a partial
                // denial stores false but onboarding still finishes.
                Prefs.putBoolean("remote_files_enabled", Permissions.areAllGranted(Features.REMOTE_FILES_PERMISSIONS));
                finishOnboarding();
        }
    }

    @OnClick(R.id.enable) public void enable() {
        if (!Permissions.areAllGranted(Features.REMOTE_FILES_PERMISSIONS)) {
            // Request code 42 ties this request to the case handled in onEventMainThread.
            Permissions.requestPermissions(getActivity(), Features.REMOTE_FILES_PERMISSIONS, 42);
        } else {
            Prefs.putBoolean("remote_files_enabled", true);
            finishOnboarding();
        }
    }

    @OnClick(R.id.skip) public void skip() {
        Prefs.putBoolean("remote_files_enabled", false);
        finishOnboarding();
    }

    private void finishOnboarding() {
        Prefs.putBoolean("remote_files_onboarded", true);

        // Inside OnboardingActivity the completion screen follows. Otherwise the parent fragment's
        // child manager swaps in the remote devices list at R.id.content, which needs a parent
        // fragment to exist.
        if (getActivity() instanceof OnboardingActivity) {
            ((OnboardingActivity) getActivity()).showFragment(new OnboardCompleteFragment());
        } else {
            getParentFragment().getChildFragmentManager().beginTransaction()
                    .replace(R.id.content, new RemoteDevicesFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }

        SyncReceiver.scheduleSync();
    }
}
