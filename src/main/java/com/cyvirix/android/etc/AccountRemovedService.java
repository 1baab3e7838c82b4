/*
 * Clears local data after the account is removed. It deletes all rows behind two content URIs,
 * removes the uploads copy directory by running rm -r, and posts AccountRemovedEvent. It then
 * empties notifications and sync caches, refreshes ProcessGuardService and drops two cached Prefs
 * entries.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.util.Log;

import com.cyvirix.android.notifications.Notifier;
import com.cyvirix.android.providers.pushes.PushesContract;
import quatedor.QuatedorContract;

import app.sync.SyncCache;
import app.sync2.FileCopyTask;
import app.util.AccountUtil.AccountRemovedEvent;
import app.util.ContentResolverHelper;
import app.util.Events;
import app.util.Logger;
import app.util.Prefs;

import base.BaseIntentService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AccountRemovedService extends BaseIntentService {
    @Override protected final void onHandleIntent(Intent intent) {
        ContentResolverHelper.delete(QuatedorContract.EVERYTHING_URI, null, null);
        ContentResolverHelper.delete(PushesContract.CONTENT_URI, null, null);
        File uploadsDir = FileCopyTask.getUploadsDir();
        // Skipped when nothing has been copied yet; an IOException from starting the process is
        // logged and the cleanup continues.
        if (uploadsDir.exists()) {
            String command = "rm -r " + uploadsDir.getAbsolutePath();
            try {
                Logger.logInfo("Deleting copy cache");
                // Waits for rm to finish, so the directory is gone before the steps below run.
                Process process = Runtime.getRuntime().exec(command);
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; destroy in the finally block still runs, and
                    // the remaining cleanup goes ahead.
                    Thread.currentThread().interrupt();
                } finally {
                    process.destroy();
                }
            } catch (IOException e) {
                Logger.logError(Log.getStackTraceString(e));
            }
        }

        Events.dispatch(new AccountRemovedEvent());

        Notifier.sync(new ArrayList());
        SyncCache.clearCaches();
        ProcessGuardService.update(this);
        Prefs.remove("latest_threads");
        Prefs.remove("latest_messages");
    }
}
