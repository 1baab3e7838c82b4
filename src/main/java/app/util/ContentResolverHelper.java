package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cyvirix.android.CyvirixApplication;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The application's ContentResolver, so callers need no Context.
 */
public final class ContentResolverHelper {
    public static ContentResolver getResolver() {
        return CyvirixApplication.instance.getContentResolver();
    }

    public static ContentResolver getContentResolver() {
        return getResolver();
    }

    public static Cursor queryRows(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Uri insertRow(Uri uri, ContentValues values) {
        return getResolver().insert(uri, values);
    }

    public static int updateRows(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getResolver().update(uri, values, selection, selectionArgs);
    }

    public static int deleteRows(Uri uri, String selection, String[] selectionArgs) {
        return getResolver().delete(uri, selection, selectionArgs);
    }

    public static int delete(Uri uri, String selection, String[] selectionArgs) {
        return deleteRows(uri, selection, selectionArgs);
    }

    public static Bundle callProvider(Uri uri, String method, String arg, Bundle extras) {
        return getResolver().call(uri, method, arg, extras);
    }

    public static void notifyUri(Uri uri, ContentObserver observer, boolean syncToNetwork) {
        getResolver().notifyChange(uri, observer, syncToNetwork);
    }

    public static String getMimeType(Uri uri) {
        return getResolver().getType(uri);
    }

    public static InputStream openStream(Uri uri) throws FileNotFoundException {
        return getResolver().openInputStream(uri);
    }
}
