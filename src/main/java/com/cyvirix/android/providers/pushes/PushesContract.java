package com.cyvirix.android.providers.pushes;

/**
 * Outer holder only. The pushes URI is in PushesContract$Pushes.
 */
public class PushesContract {
}
