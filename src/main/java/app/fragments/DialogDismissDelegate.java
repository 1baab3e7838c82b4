/*
 * Dismiss listener that passes the RemoteFilesFragment and the string captured at construction,
 * along with the dismissed DialogInterface, to the static
 * RemoteFilesFragment.dispatchDialogDismissed.
 */
package app.fragments;

import android.content.DialogInterface;

import com.cyvirix.android.ui.RemoteFilesFragment;

public final class DialogDismissDelegate implements DialogInterface.OnDismissListener {
    public final RemoteFilesFragment fragment;
    public final String value;

    public DialogDismissDelegate(RemoteFilesFragment remoteFilesFragment, String str) {
        this.fragment = remoteFilesFragment;
        this.value = str;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        RemoteFilesFragment.dispatchDialogDismissed(this.fragment, this.value, dialogInterface);
    }
}
