/*
 * Copies varargs into a new HashSet sized to the argument count.
 */
package com.cyvirix.substruct.collections;

import java.util.Collections;
import java.util.HashSet;

public class Sets {
    public static <E> HashSet<E> setOf(E... elements) {
        HashSet<E> hashSet = new HashSet<>(elements.length);
        // Duplicates collapse, so setOf("a", "a", "b") holds 2 elements; calling with no arguments
        // gives an empty set.
        Collections.addAll(hashSet, elements);
        return hashSet;
    }
}
