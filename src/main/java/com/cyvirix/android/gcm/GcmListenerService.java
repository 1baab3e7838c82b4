/*
 * Subclass of Play services' GcmListenerService that adds no behavior of its own.
 */
package com.cyvirix.android.gcm;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {}
