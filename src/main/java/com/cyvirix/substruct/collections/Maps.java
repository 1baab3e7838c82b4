/*
 * Builds a HashMap from exactly four key and value pairs.
 */
package com.cyvirix.substruct.collections;

import java.util.HashMap;

public class Maps {
    public static <K, V> HashMap<K, V> mapOf(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
        // Pairs are put in order, so a repeated key keeps its later value. For example, if k1
        // equals k3 the map holds 3 entries and maps that key to v3.
        HashMap<K, V> hashMap = new HashMap<>(4);
        hashMap.put(k1, v1);
        hashMap.put(k2, v2);
        hashMap.put(k3, v3);
        hashMap.put(k4, v4);
        return hashMap;
    }
}
