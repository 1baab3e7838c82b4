/*
 * Long preference entry backed by KV under the key given at construction; setValue unboxes, so
 * null throws NullPointerException.
 */
package com.cyvirix.substruct.prefs;

import com.cyvirix.substruct.util.KV;

public class LongKV extends KVEntry<Long> {

    public LongKV(String key) {
        super(key);
    }

    public final Long getValue() {
        return KV.getLong(key);
    }

    public final void setValue(Long value) {
        KV.setLong(key, value.longValue());
    }

}
