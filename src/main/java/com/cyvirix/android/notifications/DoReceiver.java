package com.cyvirix.android.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.util.DataUtils;

import app.util.AndroidUtils;

/**
 * The action that ShowUndoService's prompt holds back: when the undo time is over (UndoReceiver
 * was not tapped), the prompt goes and the group's open intent starts.
 */
public class DoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String groupKey = intent.getStringExtra(Intent.EXTRA_TEXT);
        Intent openIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);

        AndroidUtils.getNotificationManager().cancel(DataUtils.computeHash(groupKey));
        if (openIntent != null)
            context.startActivity(openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * One per group key (its hash is the request code), so UndoReceiver can rebuild and cancel it.
     */
    public static PendingIntent createPendingIntent(String groupKey, Intent openIntent) {
        Intent doIntent = new Intent(CyvirixApplication.instance, DoReceiver.class);
        doIntent.putExtra(Intent.EXTRA_TEXT, groupKey);
        doIntent.putExtra(Intent.EXTRA_INTENT, openIntent);
        return PendingIntent.getBroadcast(CyvirixApplication.instance, DataUtils.computeHash(groupKey), doIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
