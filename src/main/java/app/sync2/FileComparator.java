/*
 * A raw Comparator for File arrays that puts directories first and then compares names ignoring
 * case, via ListFilesTask.
 */
package app.sync2;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ListFilesTask.compareFiles((File) a, (File) b);
    }
}
