/*
 * Sets a container layout and title, then adds ClipboardSyncFragment once authentication is
 * reported.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;

import com.cyvirix.android.R;

public class ClipboardSyncActivity extends AuthenticatedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_container);
        this.setTitle(R.string.clipboard_sync);
    }

    @Override
    protected final void onAuthenticated(Bundle savedInstanceState) {
        // Skipped on recreation, where the restored fragment is kept. The tag lets others find it
        // with findFragmentByTag.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, new ClipboardSyncFragment(), "clipboardSyncFragment")
                    .commit();
        }
    }
}
