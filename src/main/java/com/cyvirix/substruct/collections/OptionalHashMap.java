/*
 * HashMap whose getOrElse returns a key's stored value, even null, when present.
 */
package com.cyvirix.substruct.collections;

import java.util.HashMap;

public class OptionalHashMap<K, V> extends HashMap<K, V> {
    public final V getOrElse(K key, V other) {
        return containsKey(key) ? get(key) : other;
    }
}
