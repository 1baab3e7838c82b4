/*
 * Wraps the default greenrobot EventBus, which the static block configures when this class is
 * first used: no logging or event for posts without subscribers, and subscriber exceptions are
 * rethrown. post delivers to current subscribers, dispatch posts a sticky event that stays until
 * unregisterClass removes it by class, and register and unregister add and drop subscribers.
 */
package app.util;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

public final class Events {
    static {
        EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).throwSubscriberException(true).installDefaultEventBus();
    }

    public static void post(BaseEvent event) {
        Logger.logVerbose(event.getClass().getName() + " posted");
        EventBus.getDefault().post(event);
    }

    public static void dispatch(BaseEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    public static void register(Object subscriber) {
        try {
            // Exceptions of type EventBusException are swallowed, so register never throws them.
            EventBus.getDefault().register(subscriber);
        } catch (EventBusException e) {
        }
    }

    public static void unregisterClass(Class<? extends BaseEvent> eventClass) {
        EventBus.getDefault().removeStickyEvent(eventClass);
    }

    public static void unregister(Object subscriber) {
        // Skips the unregister call when the subscriber was never registered or was already
        // removed.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
