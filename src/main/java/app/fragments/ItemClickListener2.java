/*
 * Click listener bound to one FileEntry; a click passes the adapter, that entry and the clicked
 * view to the static RemoteFileAdapter.onRequestClick.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.RemoteFileAdapter;

import app.model.push.FileEntry;

public final  class ItemClickListener2 implements View.OnClickListener {
    public final  RemoteFileAdapter owner;

    public final  FileEntry item;

    public ItemClickListener2(RemoteFileAdapter owner, FileEntry item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        RemoteFileAdapter.onRequestClick(owner, item, view);
    }
}
