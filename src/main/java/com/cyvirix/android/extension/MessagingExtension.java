package com.cyvirix.android.extension;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Extension apps subclass this service. Every bind returns the same stub, which forwards both
 * calls to the abstract methods below.
 */
public abstract class MessagingExtension extends Service {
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

    @Override
    public IBinder onBind(Intent intent) {
        return this.stub;
    }
}
