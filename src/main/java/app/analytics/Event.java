/*
 * Holds one analytics event as a map of named properties and turns it into JSON for reporting. The
 * constructor records the raw name and the throttle interval and seeds the name property with an
 * android_ prefix. The put methods and their aliases add properties fluently, and send, log or
 * track hand the event to Analytics.enqueue. Writes and serialisation lock on the event itself,
 * because properties are added on the caller's thread while toJson runs on the reporting thread.
 */
package app.analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Event {
    public final long throttleMillis;
    public final String eventName;
    private final Map<String, Object> properties;

    public Event(String name, long options) {
        this.properties = new HashMap();
        this.throttleMillis = options;
        this.eventName = name;
        // The raw name stays in eventName for throttle keys and checks, while the reported name is
        // prefixed, so foo is sent as android_foo; putting name later replaces it.
        this.putString("name", "android_" + name);
    }

    final JSONObject toJson() throws JSONException {

        synchronized (this) {
            JSONObject json = new JSONObject();
            Iterator iterator = this.properties.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = this.properties.get(key);
                if (value instanceof Boolean) {
                    json.put(key, ((Boolean) value).booleanValue());
                } else if (value instanceof Integer) {
                    json.put(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    json.put(key, ((Long) value).longValue());
                } else if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    // List values must hold strings; any other element type fails the cast with a
                    // ClassCastException.
                    Iterator iterator2 = ((List<String>) value).iterator();

                    while (iterator2.hasNext()) {
                        String string = (String) iterator2.next();
                        array.put(string);
                    }
                    json.put(key, array);
                } else {
                    // Strings and other types go to JSONObject.put unchanged; a null value removes
                    // the key there.
                    json.put(key, value);
                }
            }

            return json;
        }
    }

    public final Event putInt(String key, int value) {
        synchronized (this) {
            this.properties.put(key, value);
        }

        return this;
    }

    public final Event putLong(String key, long value) {
        synchronized (this) {
            this.properties.put(key, value);
        }

        return this;
    }

    public final Event putString(String key, String value) {
        synchronized (this) {
            this.properties.put(key, value);
        }

        return this;
    }

    public final Event putBoolean(String key, boolean value) {
        synchronized (this) {
            this.properties.put(key, value);
        }

        return this;
    }

    public final Event put(String key, Object value) {
        synchronized (this) {
            this.properties.put(key, value);
        }

        return this;
    }

    /**
     * add, addProperty, putProperty and set are plain aliases of put.
     */
    public final Event add(String key, Object value) {
        return put(key, value);
    }

    public final Event addProperty(String key, Object value) {
        return put(key, value);
    }

    public final Event putProperty(String key, Object value) {
        return put(key, value);
    }

    public final Event set(String key, Object value) {
        return put(key, value);
    }

    public final void send() {
        Analytics.enqueue(this);
    }

    public final void log() {
        send();
    }

    public final void track() {
        send();
    }

    public final String toString() {
        return "Event { " + this.properties.get("name") + " } "
                + super.toString();
    }
}
