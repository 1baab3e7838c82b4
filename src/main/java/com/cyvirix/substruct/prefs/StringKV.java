/*
 * String preference entry that passes reads and writes for its key straight to KV getString and
 * setString.
 */
package com.cyvirix.substruct.prefs;

import com.cyvirix.substruct.util.KV;

public class StringKV extends KVEntry<String> {

    public StringKV(String key) {
        super(key);
    }

    public final String getValue() {
        return KV.getString(key);
    }

    public final void setValue(String value) {
        KV.setString(key, value);
    }

}
