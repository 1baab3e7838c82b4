/*
 * A raw Comparator that orders Ephemeral items by SyncTask.compareModified; any other object fails
 * the cast.
 */
package app.sync2;

import app.model.push.Ephemeral;

import java.util.Comparator;

public final class PushComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return SyncTask.compareModified((Ephemeral) a, (Ephemeral) b);
    }
}
