package com.cyvirix.android.ui;

import com.afollestad.materialdialogs.MaterialDialog;

import app.util.HuaweiProtectedApps;

/**
 * The protected-apps dialog of OnboardSmsFragment: its button opens the phone's protected-apps settings, and the step
 * moves on to completion when the user comes back (the fragment's pendingAdvance).
 */
final class ProtectedAppsDialogCallback extends MaterialDialog.ButtonCallback {
    /** The flag it sets is the fragment class's own, so the fragment is not kept. */
    ProtectedAppsDialogCallback(OnboardSmsFragment fragment) {
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        OnboardSmsFragment.pendingAdvance = true;
        HuaweiProtectedApps.openProtectedApps();
    }
}
