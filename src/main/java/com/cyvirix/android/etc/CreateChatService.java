/*
 * Creates a chat on the server for the email passed in the intent, unless the sync cache already
 * holds a chat under that email. A successful POST is turned into a Chat, stored through
 * QuatedorProvider, and followed by cache invalidation, a push load and the chat setup task. A
 * ChatCreatedEvent with the email is posted whether the chat was cached, newly created or refused
 * by the server. Only a thrown exception skips that event, and the exception is reported instead
 * of propagating.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.ApiEndpoints;
import app.model.push.Chat;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;
import app.sync.SyncCache;
import com.cyvirix.android.util.WebSetup;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.Event;

import org.json.JSONObject;

/**
 * Creates a new chat.
 */
public class CreateChatService extends BaseIntentService {
    /**
     * The chat email should be passed with this extra
     */
    public static final String emailExtra = AndroidConstants.extraKey("email_normalized");

    public CreateChatService() {
        super("CreateChatService");
    }

    @Override
    protected final void doWork(Intent intent) {
        try {
            String email = intent.getStringExtra(emailExtra);

            Chat cachedStream = SyncCache.chats.getLoadedByKey(email);
            // The cache is keyed by the same email string that is sent to the server, so a cached
            // chat skips the request entirely.
            if (cachedStream == null) {
                // Create
                JSONObject post = new JSONObject();
                post.put("email", email);

                Requests.Response response = Requests.createAuthenticated(ApiEndpoints.getChatListUrl()).post(post);

                // Success
                if (response.isSuccessful()) {
                    Analytics.trackEvent("chat_created");

                    // Create chat
                    Chat chat = new Chat(response.getJson());
                    // The parsed Chat and the raw response JSON it came from are both passed on.
                    QuatedorProvider.insertSyncable(chat, response.getJson());

                    // Update stream cache
                    SyncCache.invalidateCaches();
                    // Runs only after invalidateCaches, so this lookup happens against the freshly
                    // invalidated cache state.
                    SyncCache.chats.getLatestPush();

                    // Asks for pushes in the new chat with a limit of 20.
                    MorePushesService.loadMorePushesWithLimit(chat, 20);

                    WebSetup.chatEntry.runSetupTask();
                }

                // Failure
                else {
                    Analytics.trackEvent("chat_created_failed");
                }
            }

            EventBus.post(new CreateChatService.ChatCreatedEvent(email));
        } catch (Exception e) {
            Errors.reportThrowable(e);
        }
    }

    public static class ChatCreatedEvent extends Event {
        public final String email;

        public ChatCreatedEvent(String email) {
            this.email = email;
        }
    }
}
