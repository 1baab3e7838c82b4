/*
 * Onboarding step that asks the user to turn on notification-listener access for mirroring. enable
 * stores the preference and opens the system listener settings. When the user comes back, onResume
 * checks whether the listener is on and either shows a one-time phone-permission dialog or
 * advances. skip stores the preference as off and advances at once; the next step is the SMS step
 * on SMS-capable devices and the completion screen otherwise.
 */
package com.cyvirix.android.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;
import com.cyvirix.android.base.PermissionsResult;
import com.cyvirix.android.etc.ProcessGuardService;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;

import app.analytics.Analytics;
import app.fragments.CrossfadeDrawable;
import app.fragments.OnboardCompleteFragment;
import app.resources.Features;
import app.util.AndroidUtils;
import app.util.Events;
import app.util.Permissions;
import app.util.Prefs;
import base.BaseFragment;

public class OnboardMirroringFragment extends BaseFragment {
    /**
     * Set when the phone-permission dialog is shown, so later resumes advance instead of showing
     * it again. It is an instance field, so a recreated fragment starts with it false.
     */
    private boolean phonePermissionShown;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Analytics.trackScreen("onboarding_mirroring");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.fragment_onboard_mirroring, container, false);
        ButterKnife.bind(this, ret);

        Drawable[] d = new Drawable[] {
                getResources().getDrawable(R.drawable.notification_access1),
                getResources().getDrawable(R.drawable.notification_access2)
        };

        CrossfadeDrawable drawable = new CrossfadeDrawable(d);
        ImageView image = (ImageView) ret.findViewById(R.id.tutorial);
        image.setBackgroundResource(R.drawable.notification_access1);
        image.setImageDrawable(drawable);
        drawable.start(320, 2000 - 320 - 424);

        return ret;
    }

    @Override public void onResume() {
        super.onResume();

        // Nothing happens until the listener is enabled, so returning without granting access
        // leaves this step on screen.
        if (NotificationMirrorer.isListenerEnabled()) {
            // The phone permission dialog is offered only once before moving on
            if (!Prefs.getBoolean("mirroring_enabled") || !Permissions.areAllGranted(Features.PHONE_PERMISSIONS)) {
                // Example: listener on, mirroring enabled, phone permissions missing. The first
                // resume shows the dialog and returns; a later resume finds phonePermissionShown
                // set and falls through to advanceToNextStep.
                if (Permissions.areAllGranted(Features.PHONE_PERMISSIONS)) {
                    return;
                } else if (!phonePermissionShown) {
                    phonePermissionShown = true;
                    new MaterialDialog.Builder(getActivity())
                            .iconRes(R.drawable.ic_phone)
                            .title(R.string.label_phone_permissions)
                            .content(R.string.desc_phone_permissions)
                            .positiveText(android.R.string.ok)
                            .callback(new PhonePermissionDialogCallback(this)).build().show();
                    return;
                }
            }

            advanceToNextStep();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PermissionsResult event) {
        // Unregisters for PermissionsResult before acting, then advances only for request code 41;
        // a result with any other code is dropped.
        Events.unregisterClass(PermissionsResult.class);

        switch (event.requestCode) {
            case 41:
                advanceToNextStep();
        }
    }

    /**
     * Stores enabled before leaving for system settings and has the guard service update for it;
     * the outcome is checked in onResume when the user returns.
     */
    @OnClick(R.id.enable) public void enable() {
        Prefs.putBoolean("mirroring_enabled", true);
        ProcessGuardService.update(getActivity());
        AndroidUtils.openNotificationListenerSettings();
    }

    @OnClick(R.id.skip) public void skip() {
        Prefs.putBoolean("mirroring_enabled", false);
        advanceToNextStep();
    }

    /**
     * Casts the activity to OnboardingActivity, so this fragment must be hosted there.
     */
    private void advanceToNextStep() {
        BaseFragment nextStep;

        if (!AndroidUtils.isSmsCapable2()) {
            nextStep = new OnboardCompleteFragment();
        } else {
            nextStep = new OnboardSmsFragment();
        }

        ((OnboardingActivity) getActivity()).showFragment(nextStep);
    }
}
