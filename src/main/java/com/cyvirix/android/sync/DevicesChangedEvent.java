package com.cyvirix.android.sync;

/**
 * Posted when the synced devices have changed.
 */
public class DevicesChangedEvent {
}
