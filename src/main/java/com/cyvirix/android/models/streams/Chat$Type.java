package com.cyvirix.android.models.streams;

/**
 * Parsed from the upper-cased "type" of a chat partner; any other value throws.
 */
public enum Chat$Type {
    EMAIL,
    USER
}
