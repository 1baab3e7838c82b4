/*
 * Empty base type for everything passed to EventBus.post and postSticky.
 */
package com.cyvirix.substruct.util;

public class Event {
}
