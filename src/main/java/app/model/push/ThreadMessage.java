/*
 * Parses one SMS or MMS message from JSON and keeps the source object in json. The id, timestamp,
 * type and direction are required, a status is required only for outgoing SMS, and image URLs are
 * optional. Two messages are equal when their ids match or their non-empty guids match. The enums
 * print their names in lower case, the same form the parser accepts.
 */
package app.model.push;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThreadMessage {
    public final MessageType type;
    public final MessageDirection direction;
    public final String body;
    public final long timestamp;
    public final List<String> imageUrls = new ArrayList<>();
    public final String guid;
    public final String id;
    public final int recipientIndex;
    public final MessageStatus status;
    public final JSONObject json;

    public ThreadMessage(JSONObject json) throws JSONException {
        this.json = json;
        // getString and getLong throw JSONException when a required key is missing. The optional
        // body and guid default to "", and recipientIndex defaults to 0.
        id = json.getString("id");
        body = json.optString("body");
        guid = json.optString("guid");
        recipientIndex = json.optInt("recipient_index");
        timestamp = json.getLong("timestamp");
        // Type and direction are upper-cased before lookup, so "sms" gives SMS. An unknown name
        // makes valueOf throw IllegalArgumentException.
        type = MessageType.valueOf(json.getString("type").toUpperCase(Locale.US));
        direction = MessageDirection.valueOf(json.getString("direction").toUpperCase(Locale.US));
        // Only outgoing SMS has a status, and it is required there. Incoming messages and MMS get
        // null.
        if (type == MessageType.SMS && direction == MessageDirection.OUTGOING) {
            status = MessageStatus.valueOf(json.getString("status").toUpperCase(Locale.US));
        } else {
            status = null;
        }

        // A missing image_urls key leaves the list empty, and getString reads each entry in array
        // order.
        JSONArray array = json.optJSONArray("image_urls");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                imageUrls.add(array.getString(i));
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Matches on id or guid. A missing guid is the empty string, so two messages that both
        // lack a guid are matched on id only.
        return obj instanceof ThreadMessage && (id.equals(((ThreadMessage) obj).id) || (!guid.isEmpty() && guid.equals(((ThreadMessage) obj).guid)));
    }

    @Override
    public int hashCode() {
        // Equal messages may share only the id or only the guid, so no field can feed the hash.
        return 0;
    }

    @Override
    public String toString() {
        // For example, this gives "ThreadMessage 42 (hello)".
        return ThreadMessage.class.getSimpleName() + " " + id + " (" + body + ")";
    }

    public enum MessageType {
        SMS, MMS;
        @Override
        public String toString() {
            // These enums print as lower case, matching the strings the constructor parses.
            return name().toLowerCase(Locale.US);
        }
    }

    public enum MessageDirection {
        INCOMING, OUTGOING;
        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    public enum MessageStatus {
        SENT, FAILED, QUEUED;
        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }
}
