/*
 * Stream base for entries with no synced record. The iden, tag, type label and image URL are fixed
 * empty strings, and the default null selection with no arguments places no filter on a query. Of
 * the methods here, subclasses can override only the icon id, the name and the selection pair.
 */
package com.cyvirix.android.models.streams;

public abstract class OfflineStream implements Stream {
    @Override
    public final String getIden() {
        return "";
    }

    @Override
    public int getIconId() {
        return 0;
    }

    @Override
    public final int getSmallIconId() {
        return 0;
    }

    @Override
    public final String getImageUrl() {
        return "";
    }

    @Override
    public final String getTypeLabel() {
        return "";
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public final String getTag() {
        return "";
    }

    @Override
    public String getSelection() {
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{};
    }
}
