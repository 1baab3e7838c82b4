/*
 * Handles a tap on the undo notification. It rebuilds the DoReceiver pending intent from the same
 * group key and open intent, cancels it and its scheduled alarm, then saves null as the group's
 * visible idens and notifies observers of the pushes content Uri.
 */
package com.cyvirix.android.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.providers.pushes.PushesContract;
import app.util.AndroidUtils;
import com.cyvirix.substruct.util.DataUtils;

public class UndoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String groupKey = intent.getStringExtra(Intent.EXTRA_TEXT);
        Intent openIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);

        // Recreating the pending intent with the same arguments matches the one ShowUndoService
        // scheduled, so cancelling it and the alarm stops the delayed action.
        PendingIntent broadcast = DoReceiver.createPendingIntent(groupKey, openIntent);
        broadcast.cancel();
        AndroidUtils.getAlarmManager().cancel(broadcast);

        BaseNotifier.Visible.saveVisibleIdens(groupKey, null);
        context.getContentResolver().notifyChange(PushesContract.Pushes.contentUri, null);
    }

    /**
     * The request code is the group key's hash, with FLAG_UPDATE_CURRENT, so each group has one
     * undo intent carrying the latest open intent.
     */
    public static PendingIntent createUndoIntent(String groupKey, Intent openIntent) {
        Intent replaceIntent = new Intent(CyvirixApplication.instance, UndoReceiver.class);
        replaceIntent.putExtra(Intent.EXTRA_TEXT, groupKey);
        replaceIntent.putExtra(Intent.EXTRA_INTENT, openIntent);
        return PendingIntent.getBroadcast(CyvirixApplication.instance, DataUtils.computeHash(groupKey), replaceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
