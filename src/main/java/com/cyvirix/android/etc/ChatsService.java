/*
 * Opens a chat for an email address that startChat passes as EXTRA_TEXT.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import app.sync.SyncCache;
import app.util.Events;
import app.util.HttpClient;
import com.cyvirix.android.ApiEndpoints;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatsService extends BaseIntentService {
    @Override protected final void processIntent(Intent intent) throws IOException, JSONException {
        String email = intent.getStringExtra(Intent.EXTRA_TEXT);
        // If the chat is already in SyncCache, no request is made and a SyncEvent is posted.
        // Otherwise the email is posted to the chats endpoint, and the reply is not checked.
        if (SyncCache.chats.find(email) != null) Events.post(new SyncReceiver.SyncEvent());
        else {
            JSONObject requestJson = new JSONObject();
            requestJson.put("email", email);
            HttpClient.newAuthorizedRequest(ApiEndpoints.getChatsUrl()).post(requestJson);
        }
    }

    public static void startChat(String email) {
        Intent intent = new Intent(CyvirixApplication.instance, ChatsService.class);
        intent.putExtra(Intent.EXTRA_TEXT, email);
        CyvirixApplication.instance.startService(intent);
    }
}
