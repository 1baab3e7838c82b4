package com.cyvirix.substruct.track;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects properties for one event. A later put with the same key replaces the earlier value.
 */
public class Analytics$EventBuilder {
    private final Map<String, Object> properties;
    public final String name;
    private final Analytics$EventBuilder$Frequency frequency;

    Analytics$EventBuilder(String eventName, Analytics$EventBuilder$Frequency frequency) {
        this.properties = new HashMap<String, Object>();
        // Names are prefixed, so "error" becomes "android_error". Throttle keys are built from
        // this prefixed name.
        this.name = "android_" + eventName;
        this.frequency = frequency;
    }

    public final Analytics$EventBuilder putBoolean(String key, boolean value) {
        properties.put(key, value);
        return this;
    }

    public final Analytics$EventBuilder putInt(String key, int value) {
        properties.put(key, value);
        return this;
    }

    public final Analytics$EventBuilder putLong(String key, long value) {
        properties.put(key, value);
        return this;
    }


    public final Analytics$EventBuilder putString(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public final void report() {
        if (frequency == Analytics$EventBuilder$Frequency.HOURLY) {
            Analytics.reportHourly(this);
        } else if (frequency == Analytics$EventBuilder$Frequency.DAILY) {
            Analytics.reportDaily(this);
        } else {
            Analytics.report(this);
        }
    }

    /**
     * Shows null for the name until report has added the "name" property.
     */
    @Override
    public String toString() {
        return "Event { " + properties.get("name") + " } " + super.toString();
    }

    /**
     * Key order in the output follows HashMap iteration and is not stable.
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
            } else {
                // Strings and other objects go to JSONObject.put. A null value leaves the key out
                // of the JSON.
                object.put(key, value);
            }
        }
        return object;
    }
}
