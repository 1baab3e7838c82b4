package com.cyvirix.android.auth;

import com.cyvirix.substruct.util.Event;

/**
 * Posted after every User$Data write; it carries no key or value.
 */
public class User$AccountDataChangedEvent extends Event {
}
