/*
 * Compares JSON objects key by key and lists an object's keys; both methods synchronize on the
 * class.
 */
package com.cyvirix.substruct.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    // Note: removes every matched key from set
    public static synchronized boolean matchesSubset(JSONObject subset, JSONObject set) throws JSONException {
        Iterator<String> keys = subset.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            Object superReference = subset.get(key);
            Object subReference = set.has(key) ? set.get(key) : null;

            // A key missing from set compares against null, so it or any unequal value ends the
            // match early, leaving set partly emptied.
            if (!superReference.equals(subReference)) return false;

            // Prepare for next iteration
            set.remove(key);
        }

        // True only if set had no keys beyond those of subset, so both must hold the same keys
        // with equal values.
        return (set.length() == 0);
    }

    public static synchronized String[] getKeys(JSONObject obj) throws JSONException {
        JSONArray names = obj.names();
        // names() is null for an object without keys, which yields an empty array.
        String[] keys = new String[names == null ? 0 : names.length()];

        for (int i = 0; i < keys.length; ++i)
            keys[i] = names.getString(i);

        return keys;
    }
}
