/*
 * Onboarding step for SMS sync. It shows a disclosure line with two tappable links. enable either
 * requests the SMS permissions or, if they are already held, turns sync on and runs the
 * protected-apps check. The check shows a dialog when the device offers a protected-apps setting
 * and otherwise moves to the completion screen, as skip does after storing sync as off.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;
import com.cyvirix.android.base.PermissionsResult;

import app.analytics.Analytics;
import app.fragments.OnboardCompleteFragment;
import app.resources.Features;
import app.util.Events;
import app.util.HuaweiProtectedApps;
import app.util.Permissions;
import app.util.Prefs;
import base.BaseFragment;

public class OnboardSmsFragment extends BaseFragment {
    /**
     * Static, so it is shared by all instances and outlives fragment recreation within the
     * process; while it is true, onResume jumps straight to the completion step.
     */
    static boolean pendingAdvance;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Analytics.trackScreen("onboarding_sms");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.fragment_onboard_sms, container, false);
        ButterKnife.bind(this, ret);

        // The labels are loaded, but the link text below is fixed
        getString(R.string.label_privacy_policy);
        getString(R.string.label_terms_of_service);
        // The markup is parsed into spans, and LinkMovementMethod below makes the anchors tappable
        // in the TextView.
        String html = "" + "<a href=\"https://www.product.example/privacy\">Privacy Policy</a>" + " \u2022 "
                + "<a href=\"https://www.product.example/tos\">Terms of Service</a>" + "";

        TextView link = (TextView) ret.findViewById(R.id.disclosure);
        link.setText(Html.fromHtml(html));
        link.setMovementMethod(LinkMovementMethod.getInstance());

        return ret;
    }

    @Override public void onResume() {
        super.onResume();

        if (pendingAdvance) {
            showCompleteStep();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PermissionsResult event) {
        Events.unregisterClass(PermissionsResult.class);

        switch (event.requestCode) {
            // Code 40 answers the request made in enable and, once the permission is held,
            // continues on the same path as when the permission was already held.
            case 40:
                // If any required permission was denied, nothing more happens and the step stays
                // on screen.
                if (Permissions.areAllGranted(Features.requiredSmsPermissions)) {
                    Prefs.putBoolean("sms_sync_enabled", true);
                    checkProtectedApps();
                }
        }
    }

    @OnClick(R.id.enable) public void enable() {
        if (!Permissions.areAllGranted(Features.requiredSmsPermissions)) {
            // Asks for Features.requestedSmsPermissions under code 40; the answer arrives later as
            // a PermissionsResult event.
            Permissions.requestPermissions(getActivity(), Features.requestedSmsPermissions, 40);
        } else {
            Prefs.putBoolean("sms_sync_enabled", true);
            checkProtectedApps();
        }
    }

    @OnClick(R.id.skip) public void skip() {
        Prefs.putBoolean("sms_sync_enabled", false);
        showCompleteStep();
    }

    private void checkProtectedApps() {
        if (HuaweiProtectedApps.isAvailable()) {
            // The positive button goes to ProtectedAppsDialogCallback; this path does not advance
            // on its own, so moving on depends on that callback.
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.desc_huawei_protected_apps)
                    .contentColor(getResources().getColor(R.color.text_primary))
                    .positiveText(R.string.label_manage).callback(new ProtectedAppsDialogCallback(this)).build().show();
        } else {
            showCompleteStep();
        }
    }

    private void showCompleteStep() {
        ((OnboardingActivity) getActivity()).showFragment(new OnboardCompleteFragment());
    }
}
