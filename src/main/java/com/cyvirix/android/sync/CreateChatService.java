/*
 * Makes sure a chat exists for an email address, running as an intent service. It checks
 * StreamCache first and only asks the server to create a chat when none is cached. A created chat
 * is stored through QuatedorProvider, the cache is reloaded and its listeners are notified, and
 * recent pushes are fetched. A ChatCreatedEvent is then posted in every path that does not throw.
 */
package com.cyvirix.android.sync;

import android.content.Intent;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.etc.MorePushesService;
import com.cyvirix.android.models.streams.Chat;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.network.Requests$Response;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.EventBus;

import org.json.JSONObject;

public class CreateChatService extends BaseIntentService {
    public static final String EXTRA_EMAIL = AndroidConstants.extra("email_normalized");

    public CreateChatService() {
        super("CreateChatService");
    }

    /**
     * Any exception is reported and no event is posted, so listeners only hear back when handling
     * finishes normally.
     */
    @Override
    protected final void handleIntent(Intent intent) {
        try {
            String email = intent.getStringExtra(EXTRA_EMAIL);
            // A cached chat skips the network request entirely and goes straight to posting the
            // event.
            Chat chat = (Chat)StreamCache.chats.get(email);
            if (chat == null) {
                JSONObject params = new JSONObject();
                params.put("email", email);
                Requests$Response createChatResponse = Requests.url(ApiEndpoints.chats()).post(params);
                if (createChatResponse.isOk()) {
                    Analytics.track("chat_created");
                    chat = new Chat(createChatResponse.getJson());
                    QuatedorProvider.insert(chat, createChatResponse.getJson());
                    StreamCache.reload();
                    StreamCache.chats.notifyChanged();
                    // Asks MorePushesService to fetch pushes for the new chat, passing the count
                    // 20.
                    MorePushesService.fetch(chat, 20);
                } else {
                    Analytics.track("chat_created_failed");
                }
            }
            // Posted after a cache hit, a successful creation and a failed creation alike, so the
            // event alone does not say whether creation worked.
            EventBus.post(new CreateChatService$ChatCreatedEvent(email));
        } catch (Exception e) {
            Errors.report(e);
        }
    }
}
