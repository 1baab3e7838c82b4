/*
 * Boolean preference entry that reads and writes its key through KV, with getValueInBackground and
 * setValueInBackground passing the same key to BGKV, the read answering through a callback.
 */
package com.cyvirix.substruct.prefs;

import com.cyvirix.substruct.util.BGKV;
import com.cyvirix.substruct.util.BGKV.Callback;
import com.cyvirix.substruct.util.KV;

public class BooleanKV extends KVEntry<Boolean> {

    public BooleanKV(String key) {
        super(key);
    }

    public final Boolean getValue() {
        return KV.getBoolean(key);
    }

    /**
     * The value is unboxed, so passing null throws NullPointerException.
     */
    public final void setValue(Boolean value) {
        KV.setBoolean(key, value.booleanValue());
    }

    public final void getValueInBackground(BGKV.Callback<Boolean> callback) {
        BGKV.getBoolean(key, callback);
    }

    public final void setValueInBackground(Boolean value) {
        BGKV.setBoolean(key, value.booleanValue());
    }

}
