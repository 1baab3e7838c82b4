package com.cyvirix.android.sync;

import android.net.Uri;

import com.cyvirix.android.models.streams.Channel;
import com.cyvirix.android.models.streams.Chat;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.util.ErrorReporter;
import com.cyvirix.substruct.db.BaseCursor;
import com.cyvirix.substruct.db.DB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import quatedor.QuatedorContract;

/**
 * The user's devices, chats and channels as streams, read from the local tables the sync fills.
 * A stream is found by its identifier or its iden.
 */
public class StreamCache {
    public static final StreamCache instance = new StreamCache();

    private static volatile List<Stream> streams;

    /**
     * Loads the streams first when none are cached yet.
     */
    public static Stream findStream(String key) {
        if (streams == null) {
            reload();
        }
        return findCachedStream(key);
    }

    /**
     * Looks among the cached streams only: null when none matches or none are loaded.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Stream> T findCachedStream(String key) {
        List<Stream> cached = streams;
        if (cached == null || key == null) {
            return null;
        }
        for (Stream stream : cached) {
            if (key.equals(stream.getIdentifier()) || key.equals(stream.getIden())) {
                return (T) stream;
            }
        }
        return null;
    }

    /**
     * The cached streams of one kind, such as Chat.class; loads the streams first when none are
     * cached yet.
     */
    public static <T extends Stream> List<T> findStreams(Class<T> kind) {
        if (streams == null) {
            reload();
        }
        List<T> found = new ArrayList<T>();
        for (Stream stream : streams) {
            if (kind.isInstance(stream)) {
                found.add(kind.cast(stream));
            }
        }
        return found;
    }

    public static synchronized void reload() {
        List<Stream> loaded = new ArrayList<Stream>();
        load(loaded, QuatedorContract.Devices.CONTENT_URI);
        load(loaded, QuatedorContract.Contacts.CONTENT_URI);
        load(loaded, QuatedorContract.Channels.CONTENT_URI);
        Collections.sort(loaded);
        streams = loaded;
    }

    private static void load(List<Stream> into, Uri uri) {
        BaseCursor cursor = DB.query(uri).select("data").execute();
        try {
            while (cursor.moveToNext()) {
                JSONObject json = cursor.getJson("data");
                if (uri == QuatedorContract.Devices.CONTENT_URI) {
                    into.add(new Device(json));
                } else if (uri == QuatedorContract.Channels.CONTENT_URI) {
                    into.add(new Channel(json));
                } else {
                    into.add(new Chat(json));
                }
            }
        } catch (Exception e) {
            // A row that does not parse ends the read; the rows before it stay.
            ErrorReporter.report(e);
        } finally {
            cursor.close();
        }
    }
}
