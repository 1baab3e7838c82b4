package com.cyvirix.android;

/**
 * Holds no members; key helpers are in Constants$Keys.
 */
public final class Constants {
}
