/*
 * Adds copy, direct-reply and share buttons to a notification builder. Copy starts CopyService
 * with the text, reply targets DirectReplyReceiver with a RemoteInput, and share opens a chooser
 * activity. Copy and share offset the caller's id by +2 and +1 for their request codes, keeping
 * them apart from each other and from the base id.
 */
package com.cyvirix.android.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import app.util.PendingIntents;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.CopyService;

import java.util.Objects;

final class NotificationActions {
    static void addCopyAction(NotificationCompat.Builder builder, String text, int id) {
        Intent intent = new Intent(CyvirixApplication.instance, CopyService.class);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        int requestCode = id + 2;

        PendingIntent copyIntent = PendingIntents.createService(CyvirixApplication.instance, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_action_copy, CyvirixApplication.instance.getString(android.R.string.copy), copyIntent);
    }

    static void addReplyAction(NotificationCompat.Builder builder, String pushIden) {
        Intent intent = new Intent(CyvirixApplication.instance, DirectReplyReceiver.class);
        // This extra key and the "direct_reply" key below must match what DirectReplyReceiver
        // reads.
        intent.putExtra("reply_to_email", pushIden);
        PendingIntent replyIntent;
        // From API 31 a PendingIntent must state its mutability. This one has to be mutable
        // because the system writes the typed reply into the intent.
        if (Build.VERSION.SDK_INT >= 31) {
            replyIntent = PendingIntent.getBroadcast(CyvirixApplication.instance, Objects.hash(pushIden), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            replyIntent = PendingIntent.getBroadcast(CyvirixApplication.instance, Objects.hash(pushIden), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        RemoteInput.Builder resultsBuilder = new RemoteInput.Builder("direct_reply");
        resultsBuilder.setLabel(CyvirixApplication.instance.getString(R.string.label_direct_reply_hint));
        RemoteInput remoteInput = resultsBuilder.build();

        NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(R.drawable.ic_action_reply, CyvirixApplication.instance.getString(R.string.label_reply), replyIntent)
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true);

        builder.addAction(action.build());
    }

    static void addShareAction(NotificationCompat.Builder builder, Intent intent, int id) {
        // A push with nothing to share gets no share button.
        if (intent == null) return;
        Intent chooserIntent = Intent.createChooser(intent, CyvirixApplication.instance.getString(R.string.label_share_with));
        int requestCode = id + 1;
        PendingIntent shareIntent = PendingIntents.createActivity(CyvirixApplication.instance, requestCode, chooserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_action_share, CyvirixApplication.instance.getString(R.string.label_share), shareIntent);
    }
}
