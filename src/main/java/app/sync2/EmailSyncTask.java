/*
 * Posts a SyncEvent when a chat for the email is already cached. Otherwise it posts the email as
 * JSON to the contacts endpoint. The response is ignored, so a failed request passes silently.
 */
package app.sync2;

import com.cyvirix.android.etc.SyncReceiver.SyncEvent;

import app.resources.ApiClient;
import app.sync.SyncCache;
import app.util.BackgroundTask;
import app.util.Events;
import app.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailSyncTask extends BackgroundTask {

    private final String email;

    public EmailSyncTask(String email) {
        this.email = email;
    }

    @Override
    protected void performWork() throws JSONException {
        if (SyncCache.chats.find(this.email) != null) {
            Events.post(new SyncEvent());
        } else {
            JSONObject json = new JSONObject();
            json.put("email", this.email);

            HttpClient.newAuthorizedRequest(ApiClient.contactsUrl()).post(json);
        }
    }
}
