package app.fragments;

import com.cyvirix.android.ui.RemoteFileAdapter;

/**
 * Holds the adapter so its static upgrade handler gets it with the callback arguments.
 */
public final class DialogCallback2 implements i0.f_2.l_2 {

    public final RemoteFileAdapter adapter;

    public DialogCallback2(RemoteFileAdapter remoteFileAdapter) {
        this.adapter = remoteFileAdapter;
    }

    @Override
    public final void a(i0.f_2 dialog, i0.b_2 action) {
        RemoteFileAdapter.onUpgradeClick(this.adapter, dialog, action);
    }
}
