package app.util;

/**
 * Base type of everything posted through Events.
 */
public class BaseEvent {
}
