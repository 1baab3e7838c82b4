/*
 * Enumerates the synced entity kinds and maps each to its API name, the content-provider table
 * that stores it, and the model class its JSON rows parse into. SyncCache loads its caches through
 * getTableUri and parse, and sizes its thread pool by the number of constants.
 */
package app.sync;

import android.net.Uri;

import app.model.push.BaseObject;
import app.model.push.Channel;
import app.model.push.Channel2;
import app.model.push.Chat;
import app.model.push.Chat2;
import app.model.push.Device;
import app.model.push.Ephemeral;
import app.model.push.Push;

import com.cyvirix.android.providers.pushes.PushesContract;

import quatedor.QuatedorContract;

import org.json.JSONException;
import org.json.JSONObject;

// Перечисление синхронизируемых типов: имя, таблица, парсер
public enum SyncType {
    /**
     * A new constant needs a case in each method below; otherwise getApiName returns null and both
     * parse and getTableUri throw.
     */
    DEVICES,
    CHATS,
    GRANTS,
    SUBSCRIPTIONS,
    CHANNELS,
    PUSHES,
    TEXTS;

    // Возвращается строковое имя типа
    public String getApiName() {
        if (this == PUSHES) {
            return "pushes";
        }
        if (this == DEVICES) {
            return "devices";
        }
        if (this == CHATS) {
            return "chats";
        }
        if (this == GRANTS) {
            return "grants";
        }
        if (this == SUBSCRIPTIONS) {
            return "subscriptions";
        }
        if (this == CHANNELS) {
            return "channels";
        }
        // Every current constant is matched above, so null is reached only by a constant added
        // without a case.
        return this == TEXTS ? "texts" : null;
    }

    // Возвращается конкретная модель из JSONObject
    public BaseObject parse(JSONObject json) throws JSONException {
        if (this == PUSHES) {
            return new Push(json);
        }
        if (this == DEVICES) {
            return new Device(json);
        }
        // CHATS rows come from the Contacts table and parse as Chat, while GRANTS parse as Chat2;
        // findMatch keys these by contact email and client iden respectively.
        if (this == CHATS) {
            return new Chat(json);
        }
        if (this == GRANTS) {
            return new Chat2(json);
        }
        if (this == SUBSCRIPTIONS) {
            return new Channel2(json);
        }
        if (this == CHANNELS) {
            return new Channel(json);
        }
        if (this == TEXTS) {
            return new Ephemeral(json);
        }
        // Unreachable for the present constants; it guards against a constant added without a
        // parser.
        throw new RuntimeException("Missing getSyncable case for " + name());
    }

    // Возвращается URI таблицы
    public Uri getTableUri() {
        if (this == PUSHES) {
            return PushesContract.CONTENT_URI;
        }
        if (this == DEVICES) {
            return QuatedorContract.Devices.CONTENT_URI;
        }
        if (this == CHATS) {
            return QuatedorContract.Contacts.CONTENT_URI;
        }
        if (this == GRANTS) {
            return QuatedorContract.Grants.CONTENT_URI;
        }
        if (this == SUBSCRIPTIONS) {
            return QuatedorContract.Subscriptions.CONTENT_URI;
        }
        if (this == CHANNELS) {
            return QuatedorContract.Channels.CONTENT_URI;
        }
        if (this == TEXTS) {
            return QuatedorContract.Texts.CONTENT_URI;
        }
        throw new RuntimeException("Missing getTableUri case for " + name());
    }
}
