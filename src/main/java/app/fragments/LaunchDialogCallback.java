/*
 * Stateless dialog button callback. Its presses pass the dialog and the pressed action straight to
 * a static dialog handler on LaunchActivity.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.cyvirix.android.ui.LaunchActivity;

public final class LaunchDialogCallback implements MaterialDialog.SingleButtonCallback {
    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        LaunchActivity.handleHuaweiDialog(dialog, action);
    }
}
