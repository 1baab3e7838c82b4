package com.cyvirix.android.util;

/**
 * Carries no data, so listeners re-read the AccountData values they need.
 */
public class AccountData$AccountDataChangedEvent {

}
