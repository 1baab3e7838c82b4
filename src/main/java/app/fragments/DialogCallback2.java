/*
 * Dialog button callback tied to one RemoteFileAdapter. On a press it passes that adapter,
 * together with the dialog and the pressed action, to the static RemoteFileAdapter.onUpgradeClick,
 * and it keeps no other state.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.cyvirix.android.ui.RemoteFileAdapter;

public final class DialogCallback2 implements MaterialDialog.SingleButtonCallback {

    public final RemoteFileAdapter adapter;

    public DialogCallback2(RemoteFileAdapter remoteFileAdapter) {
        this.adapter = remoteFileAdapter;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        RemoteFileAdapter.onUpgradeClick(this.adapter, dialog, action);
    }
}
