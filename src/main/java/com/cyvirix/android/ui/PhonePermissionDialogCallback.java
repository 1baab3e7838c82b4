package com.cyvirix.android.ui;

import com.afollestad.materialdialogs.MaterialDialog;

import app.resources.Features;
import app.util.Permissions;

/**
 * The phone permission dialog of OnboardMirroringFragment: OK asks for the phone permissions under request code 41,
 * whose answer moves the step on.
 */
final class PhonePermissionDialogCallback extends MaterialDialog.ButtonCallback {
    private final OnboardMirroringFragment fragment;

    PhonePermissionDialogCallback(OnboardMirroringFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        Permissions.requestPermissions(fragment.getActivity(), Features.PHONE_PERMISSIONS, 41);
    }
}
