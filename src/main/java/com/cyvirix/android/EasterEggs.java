package com.cyvirix.android;

/**
 * Empty holder; the behaviour is in EasterEggs$DangerZone.
 */
public class EasterEggs {
}
