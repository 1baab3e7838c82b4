package com.cyvirix.android.util;

import android.accounts.Account;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.Set;

/**
 * Runs one sync of an AbstractSyncService off the main thread. A failed sync is tried again after
 * a backoff; either way the sync is no longer running for the account when it ends.
 */
class SyncTask extends AsyncTask<Void, Void, Void> {
    private final AbstractSyncService service;
    private final Class syncClass;
    private final Account account;
    private final Intent intent;

    SyncTask(AbstractSyncService service, Class syncClass, Account account, Intent intent) {
        this.service = service;
        this.syncClass = syncClass;
        this.account = account;
        this.intent = intent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            service.performSync(intent);
        } catch (Exception e) {
            ErrorReporter.report(e);
            AbstractSyncService.scheduleBackoff(account, intent);
        } finally {
            synchronized (AbstractSyncService.runningSyncs) {
                Set currentSyncs = (Set) AbstractSyncService.runningSyncs.get(account);
                if (currentSyncs != null) {
                    currentSyncs.remove(syncClass);
                }
            }
        }
        return null;
    }
}
