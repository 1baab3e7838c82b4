/*
 * Base for typed preference entries bound to one key; get and set are final aliases that delegate
 * to the subclass's getValue and setValue.
 */
package com.cyvirix.substruct.prefs;

public abstract class KVEntry<T> {
    protected String key;

    public KVEntry(String key) {
        this.key = key;
    }

    public abstract T getValue();

    public abstract void setValue(T value);

    public final T get() {
        return getValue();
    }

    public final void set(T value) {
        setValue(value);
    }
}
