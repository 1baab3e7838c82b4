/*
 * A named source whose items come back as a Task, and that accepts listeners.
 */
package events;

import async.Task;

public interface ItemProvider {

    public static interface Listener {
    }

    String getName();

    Task<String> getItems();

    void addListener(Listener listener);
}
