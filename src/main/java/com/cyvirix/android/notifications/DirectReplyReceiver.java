/*
 * Handles an inline reply typed into a notification. The reply text comes from the RemoteInput key
 * "direct_reply" and the push iden from the "reply_to_email" extra, both set by
 * NotificationActions.addReplyAction. The notification is dismissed, and the text is sent as a
 * push to the chat cached under that iden.
 */
package com.cyvirix.android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import com.cyvirix.android.etc.SendPushReceiver;

import app.sync.SyncCache;

public class DirectReplyReceiver extends BroadcastReceiver {
    private CharSequence getReplyText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        // Null when the intent carries no RemoteInput results, for example when it did not come
        // from the reply action.
        if (remoteInput != null) {
            return remoteInput.getCharSequence("direct_reply");
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pushIden = intent.getStringExtra("reply_to_email");
        CharSequence replyText = getReplyText(intent);

        // Unless both the iden and the text are non-empty, nothing happens and the notification
        // stays.
        if (!TextUtils.isEmpty(pushIden) && !TextUtils.isEmpty(replyText)) {
            context.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(pushIden));

            new SendPushReceiver.Builder()
                    .setStream(SyncCache.chats.getByKey(pushIden))
                    .setBody(replyText.toString())
                    .send();
        }
    }
}
