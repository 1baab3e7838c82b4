package app.util;

import q4.c_2;
import q4.e_2;

public final class Events {
    static {
        // Runs once when the class loads, before any post, dispatch or register call.
        c_2.b().d(false).c(false).e(true).b();
    }

    public static void post(BaseEvent event) {
        Logger.logVerbose(event.getClass().getName() + " posted");
        c_2.c().j(event);
    }

    public static void dispatch(BaseEvent event) {
        c_2.c().m(event);
    }

    public static void register(Object subscriber) {
        try {
            // Exceptions of type e_2 are swallowed, so register never throws them.
            c_2.c().p(subscriber);
        } catch (e_2 e) {
        }
    }

    public static void unregisterClass(Class<? extends BaseEvent> eventClass) {
        c_2.c().q(eventClass);
    }

    public static void unregister(Object subscriber) {
        if (c_2.c().h(subscriber)) {
            c_2.c().s(subscriber);
        }
    }
}
