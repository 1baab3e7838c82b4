package com.cyvirix.android.etc;

import android.content.Intent;
import android.util.Log;

import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.data.ChatLookup;
import com.cyvirix.android.notifications.NotificationHelper;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.quatedor.QuatedorTable;
import com.cyvirix.android.util.AccountRemovedEvent;
import com.cyvirix.android.util.Database;
import com.cyvirix.android.util.EventBus;
import com.cyvirix.android.util.KeyValueStore;
import com.cyvirix.android.util.Log2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Clears local data once the account is gone: synced tables, pushes, the copy cache and cached
 * threads and messages.
 */
public class AccountRemovedService extends BaseIntentService {
    @Override protected final void handleIntent(Intent intent) {
        Database.deleteAll(QuatedorTable.CONTENT_URI);
        Database.deleteAll(PushesContract.CONTENT_URI);
        File uploadsDir = CopyFileService.getUploadsDir();
        if (uploadsDir.exists()) {
            String command = "rm -r " + uploadsDir.getAbsolutePath();
            try {
                Log2.info("Deleting copy cache");
                // exec returns without waiting for rm, so the directory may still exist when the
                // steps below run.
                Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                Log2.warn(Log.getStackTraceString(e));
            }
        }

        // Sticky, so components created after removal still see it.
        EventBus.postSticky(new AccountRemovedEvent());

        // Called with an empty list after the pushes table has been emptied.
        NotificationHelper.showPushNotifications(new ArrayList());
        ChatLookup.clear();
        ProcessGuardService.start();
        KeyValueStore.remove("latest_threads");
        KeyValueStore.remove("latest_messages");
    }
}
