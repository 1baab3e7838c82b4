package com.cyvirix.substruct.prefs;

/**
 * Base for typed preference entries. Subclasses read the key directly, so it must be set before
 * use.
 */
public abstract class KVEntry<T> {
    protected String key;

    public KVEntry(String key) {
        this.key = key;
    }
}
