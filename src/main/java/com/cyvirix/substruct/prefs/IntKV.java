package com.cyvirix.substruct.prefs;

import app.util.Prefs;

public class IntKV extends KVEntry<Integer> {

    public IntKV(String key) {
        super(key);
    }

    public final Integer getValue() {
        return get(0);
    }

    /**
     * The stored value, or defaultValue while none is stored.
     */
    public final int get(int defaultValue) {
        return Prefs.getInt(key, defaultValue);
    }

    public final void setValue(Integer value) {
        Prefs.putInt(key, value);
    }

}
