package com.cyvirix.android.phone;

import android.database.ContentObserver;

/**
 * Watches the call log for CallLogObserverService and asks CallLogSyncService to sync on each change.
 */
class CallLogObserver extends ContentObserver {
    CallLogObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        CallLogSyncService.start();
    }
}
