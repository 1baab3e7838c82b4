/*
 * Click listener fixed to one RemoteFileAdapter and one FileEntry, both set at construction. Each
 * click calls RemoteFileAdapter.onItemClick with them and the clicked view, so each entry needs
 * its own instance.
 */
package app.fragments;

import android.view.View;

import app.model.push.FileEntry;
import com.cyvirix.android.ui.RemoteFileAdapter;

public final class ParamClickListener implements View.OnClickListener {

    public final RemoteFileAdapter adapter;
    public final FileEntry entry;

    public ParamClickListener(RemoteFileAdapter remoteFileAdapter, FileEntry fileEntry) {
        this.adapter = remoteFileAdapter;
        this.entry = fileEntry;
    }

    @Override
    public final void onClick(View view) {
        RemoteFileAdapter.onItemClick(this.adapter, this.entry, view);
    }
}
