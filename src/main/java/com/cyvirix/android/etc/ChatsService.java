package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.ApiConfig;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.data.ChatLookup;
import com.cyvirix.android.util.ApiClient;
import com.cyvirix.android.util.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatsService extends BaseIntentService {
    @Override protected final void handleIntent(Intent intent) throws IOException, JSONException {
        String email = intent.getStringExtra(Intent.EXTRA_TEXT);
        // A chat already known locally only posts a StreamEvent. Otherwise the server is asked to
        // create one by email, and its response is ignored.
        if (ChatLookup.chats.find(email) != null) EventBus.post(new StreamEvent());
        else {
            JSONObject requestJson = new JSONObject();
            requestJson.put("email", email);
            ApiClient.authenticated(ApiConfig.chatsUrl()).post(requestJson);
        }
    }

    /**
     * The email travels as EXTRA_TEXT.
     */
    public static void startChat(String email) {
        Intent intent = new Intent(CyvirixApplication.context, ChatsService.class);
        intent.putExtra(Intent.EXTRA_TEXT, email);
        CyvirixApplication.context.startService(intent);
    }
}
