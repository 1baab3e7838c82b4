/*
 * Holds the properties of a counter event that Counters posts as JSON. create wraps the event
 * name, e.g. create("sync") gives android_sync_counter, and seeds the name and client_version
 * properties. put accepts any value and returns this for chaining.
 */
package com.cyvirix.substruct.track;

import com.cyvirix.substruct.util.AndroidUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Counter {

    private final Map<String, Object> properties;
    public final String name;

    private Counter(String eventName) {
        properties = new HashMap<String, Object>();
        name = "android_" + eventName + "_counter";
        // Seeded here, so a later put with key name or client_version replaces these values.
        properties.put("name", name);
        properties.put("client_version", AndroidUtils.getPackageInfo2().versionCode);
    }

    public final Counter put(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public static Counter create(String eventName) {
        return new Counter(eventName);
    }

    @Override
    public String toString() {
        return "Counter { " + name + " } " + super.toString();
    }

    /**
     * Uses the same conversion as the analytics event builder: booleans and numbers are unboxed,
     * List values are copied into a JSONArray with each element required to be a String, anything
     * else is put directly, and null values are dropped by org.json.
     */
    final JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (String key : properties.keySet()) {
            Object value = properties.get(key);
            if (value instanceof Boolean) {
                Boolean valueBoolean = (Boolean) value;
                object.put(key, valueBoolean.booleanValue());
            } else if (value instanceof Integer) {
                Integer valueInt = (Integer) value;
                object.put(key, valueInt.intValue());
            } else if (value instanceof Long) {
                Long valueLong = (Long) value;
                object.put(key, valueLong.longValue());
            } else if (value instanceof List) {
                JSONArray array = new JSONArray();
                List<String> valueStringList = (List<String>) value;
                for (String stringValue : valueStringList) {
                    array.put(stringValue);
                }
                object.put(key, array);
            } else {
                object.put(key, value);
            }
        }
        return object;
    }
}
