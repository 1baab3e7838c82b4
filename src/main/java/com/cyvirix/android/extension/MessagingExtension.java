/*
 * Base class for a bound service that another app exposes as a messaging extension, plus a static
 * helper for sending messages to be mirrored. When bound, the service returns a Stub whose reply
 * and dismiss calls go to the abstract methods a subclass implements. mirrorMessage runs on the
 * extension's side and broadcasts one message to a fixed receiver component in the host package.
 * The conversationId it sends is the value later passed back to reply and dismiss.
 */
package com.cyvirix.android.extension;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;

public abstract class MessagingExtension extends Service {
    /**
     * The Binder returned from onBind; it only forwards each call to the enclosing service's
     * abstract methods.
     */
    private final IMessagingExtension.Stub stub = new IMessagingExtension.Stub() {
        @Override
        public final void reply(String message, String conversationId) {
            MessagingExtension.this.reply(message, conversationId);
        }

        @Override
        public final void dismiss(String conversationId) {
            MessagingExtension.this.dismiss(conversationId);
        }
    };

    protected abstract void dismiss(String conversationId);

    protected abstract void reply(String message, String conversationId);

    /**
     * Hands one message of the calling app to the app's mirroring receiver, which mirrors it if the
     * caller is a registered extension. Replies and dismissals for conversationId come back through
     * reply and dismiss.
     */
    public static void mirrorMessage(Context context, String conversationId, String sender, String message,
                                     Bitmap image, int notificationId) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image must be non-null because it is compressed here; PNG is lossless, so the
        // quality value of 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // An explicit component is used, so only that single receiver class gets the broadcast.
        Intent intent = new Intent().setComponent(new ComponentName("com.cyvirix.android",
                "com.cyvirix.android.notifications.mirroring.ExtensionMirrorMessageReceiver"));
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("converstation_iden", conversationId);
        intent.putExtra("sender", sender);
        intent.putExtra("message", message);
        intent.putExtra("image", png.toByteArray());
        intent.putExtra("notification_id", notificationId);
        context.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.stub;
    }
}
