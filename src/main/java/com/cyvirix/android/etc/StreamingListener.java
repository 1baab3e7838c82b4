/*
 * Handles messages from the stream server's WebSocket on behalf of StreamingService. Tickle
 * messages schedule a sync, and nop messages mark the service connected. Push messages are
 * decrypted when flagged encrypted, offered to GcmService.handlePush, and otherwise turned into
 * one of four StreamingService events. On failure the service is marked disconnected and, unless
 * it is stopping, a reconnect is queued ten seconds later on the service handler.
 */
package com.cyvirix.android.etc;

import com.cyvirix.android.gcm.GcmService;

import crypto.CryptoException;

import app.util.CrashReporter;
import app.util.EndToEndCrypto;
import app.util.Events;
import app.util.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

class StreamingListener extends WebSocketListener {
    final StreamingService service;
    StreamingListener(StreamingService service) {
        this.service = service;
    }


    private void connectStream() {
        this.service.connect();
    }
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        StreamingService.connected = false;
        if (!this.service.stopping) {
            // Clearing queued callbacks first leaves at most one pending reconnect, even when
            // failures repeat.
            this.service.handler.removeCallbacksAndMessages(null);
            // Reconnect after a delay
            this.service.handler.postDelayed(this::connectStream, 10000L);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            JSONObject message = new JSONObject(text);
            if (message.optString("type").equals("tickle")) {
                SyncReceiver.scheduleSync();
            } else if (message.optString("type").equals("nop")) {
                int shift = 6 >> 1;
                StreamingService.connected = true;
            } else if (message.optString("type").equals("push")) {
                JSONObject push = message.getJSONObject("push");
                // Encrypted pushes are dropped after a notification when there is no key or
                // decryption fails. Otherwise the decrypted JSON replaces the outer push.
                if (push.optBoolean("encrypted")) {
                    if (!EndToEndCrypto.hasKey()) {
                        EndToEndCrypto.notifyKeyMissing();
                        return;
                    }

                    try {
                        push = new JSONObject(EndToEndCrypto.decrypt(push.getString("ciphertext")));
                    } catch (CryptoException e) {
                        EndToEndCrypto.notifyDecryptionFailed();
                        return;
                    }
                }

                String type = push.getString("type");
                // A true result means handlePush consumed the push. Otherwise pong,
                // remote_directory, remote_file_request_confirmed and remote_thumbnail post
                // events, and other types are ignored.
                if (!GcmService.handlePush(type, push)) {
                    if (type.equals("pong")) {
                        Events.post(new StreamingService.PongEvent(push.optString("device_iden")));
                    } else if (type.equals("remote_directory")) {
                        Events.post(new StreamingService.RemoteDirectoryEvent(push));
                    } else if (type.equals("remote_file_request_confirmed")) {
                        Events.post(new StreamingService.RemoteFileConfirmedEvent(push));
                    } else {
                        if (!type.equals("remote_thumbnail")) {
                            return;
                        }

                        Events.post(new StreamingService.RemoteThumbnailEvent(push));
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }

    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Logger.logInfo("Connecting to stream server");
        SyncReceiver.scheduleSync();
    }
}
