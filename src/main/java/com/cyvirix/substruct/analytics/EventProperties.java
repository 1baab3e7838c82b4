/*
 * Holds event properties as a key-to-value map whose values can only be boolean, int, long, String
 * or List<String>, because the put overloads allow nothing else. Putting the same key again
 * replaces the earlier value. writeTo copies every entry into another instance, overwriting its
 * keys. asJSONObject turns the map into a JSONObject, converting lists into JSON arrays.
 */
package com.cyvirix.substruct.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * More easily serialize event properties to JSONObject.
 */
public final class EventProperties
{
    /**
     * Because this is a HashMap, key order in the JSON output is not defined.
     */
    private final Map<String, Object> mProperties;

    public EventProperties()
    {
        this.mProperties = new HashMap<String, Object>();
    }

    public void put(String key, boolean value)
    {
        mProperties.put(key, value);
    }

    public void put(String key, int value)
    {
        mProperties.put(key, value);
    }

    public void put(String key, long value)
    {
        mProperties.put(key, value);
    }

    public void put(String key, String value)
    {
        mProperties.put(key, value);
    }

    public void put(String key, List<String> value)
    {
        mProperties.put(key, value);
    }

    public void writeTo(EventProperties properties)
    {
        Set<String> allKeys = mProperties.keySet();
        for (String key : allKeys) {
            Object value = mProperties.get(key);
            // Each value is cast back to its boxed type so the matching put overload is chosen and
            // the stored type is kept.
            if (value instanceof Boolean) {
                properties.put(key, (Boolean) value);
            } else if (value instanceof Integer) {
                properties.put(key, (Integer) value);
            } else if (value instanceof Long) {
                properties.put(key, (Long) value);
            } else if (value instanceof List) {
                properties.put(key, (List<String>) value);
            } else {
                // Any remaining value, including null, is treated as a String; a null String is
                // copied as null.
                properties.put(key, (String) value);
            }
        }
    }

    public JSONObject asJSONObject() throws JSONException
    {
        JSONObject json = new JSONObject();

        Set<String> allKeys = mProperties.keySet();
        for (String key : allKeys) {
            Object value = mProperties.get(key);
            if (value instanceof Boolean) {
                json.put(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Integer) {
                json.put(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                json.put(key, ((Long) value).longValue());
            } else if (value instanceof List) {
                // Lists are copied item by item into a fresh JSONArray.
                JSONArray list = new JSONArray();
                List<String> items = (List<String>) value;
                for (String item : items) {
                    list.put(item);
                }
                json.put(key, list);
            } else {
                // org.json removes a key when its value is null, so a property put with a null
                // String does not appear in the JSON.
                json.put(key, value);
            }
        }

        return json;
    }
}
