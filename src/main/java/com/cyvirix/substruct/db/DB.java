package com.cyvirix.substruct.db;

import android.net.Uri;

import com.cyvirix.substruct.app.BaseApplication;

/**
 * Query builder over the app's content resolver: DB.from(uri).select(columns).where(conditions)
 * .orderBy(order).query() gives a BaseCursor (null when the provider returns none). The
 * conditions' values are bound as selection arguments.
 */
public final class DB {
    private final Uri uri;
    private String[] projection;
    private QueryConditions conditions;
    private String orderBy;

    private DB(Uri uri) {
        this.uri = uri;
    }

    public static DB from(Uri uri) {
        return new DB(uri);
    }

    public static DB query(Uri uri) {
        return from(uri);
    }

    public DB select(String... columns) {
        projection = columns;
        return this;
    }

    public DB projection(String... columns) {
        return select(columns);
    }

    public DB where(QueryConditions conditions) {
        this.conditions = conditions;
        return this;
    }

    public DB orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public BaseCursor query() {
        String selection = conditions != null ? conditions.getSelection() : null;
        String[] args = conditions != null ? conditions.getSelectionArgs() : null;
        return BaseCursor.wrap(BaseApplication.instance.getContentResolver()
                .query(uri, projection, selection, args, orderBy));
    }

    public BaseCursor run() {
        return query();
    }

    public BaseCursor execute() {
        return query();
    }
}
