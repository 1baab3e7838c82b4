/*
 * Forwards to greenrobot's default EventBus instance, accepting only Event subclasses for posting
 * and logging each plain post through L.
 */
package com.cyvirix.substruct.util;

import de.greenrobot.event.EventBusException;

public class EventBus {
    /**
     * EventBusException from registration is dropped, so a failed register leaves the subscriber
     * quietly without events.
     */
    public static void register(Object subscriber) {
        try {
            de.greenrobot.event.EventBus.getDefault().register(subscriber);
        } catch (EventBusException e) {
            // ignore
        }
    }

    public static void unregister(Object subscriber) {
        try {
            de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
        } catch (EventBusException e) {
            // ignore
        }
    }

    /**
     * Checks isRegistered first, so passing an unknown object does nothing.
     */
    public static void unregisterIfRegistered(Object registeredInstance) {
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(registeredInstance))
            de.greenrobot.event.EventBus.getDefault().unregister(registeredInstance);
    }

    public static void post(Event event) {
        L.log(event.getClass().getName() + " posted");
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    /**
     * The default bus keeps the latest sticky event per type and delivers it to subscribers that
     * register later, until removeStickyEvent clears that type.
     */
    public static void postSticky(Event event) {
        de.greenrobot.event.EventBus.getDefault().postSticky(event);
    }

    public static void removeStickyEvent(Class<? extends Event> eventType) {
        de.greenrobot.event.EventBus.getDefault().removeStickyEvent(eventType);
    }
}
