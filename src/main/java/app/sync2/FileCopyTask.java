/*
 * Copies the content behind a Uri into an upload file and announces it by broadcasting a
 * caller-supplied intent. Each copy gets its own random subdirectory under "uploads", in the first
 * mounted external cache directory or else the internal cache, so equal display names never
 * collide. Name and MIME type are resolved from the Uri first. cleanUpFile removes both the file
 * and that subdirectory.
 */
package app.sync2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.cyvirix.android.CyvirixApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import app.util.BackgroundTask;
import app.util.ContentResolverHelper;
import app.util.CursorUtil;
import app.util.Logger;
import app.util.StringUtils;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileCopyTask extends BackgroundTask {

    private final Uri uri;
    private final Intent intent;

    public FileCopyTask(Uri file, Intent intent) {
        this.uri = file;
        this.intent = intent;
    }

    /**
     * File.delete removes a directory only when it is empty, so the per-copy folder goes away once
     * its single file is gone.
     */
    public static void cleanUpFile(File file) {
        if (file.exists()) {
            Logger.logDebug("Cleaning up " + file.getAbsolutePath());
            file.delete();
            file.getParentFile().delete();
        }
    }

    private static File findStorageDir() {
        Context context = CyvirixApplication.instance;
        // getExternalCacheDirs can hold null entries for unavailable storage; these are skipped.
        for (File dir : ContextCompat.getExternalCacheDirs(context)) {
            if (dir == null) {
                continue;
            }
            String state = EnvironmentCompat.getStorageState(dir);
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return dir;
            }
        }
        return context.getCacheDir();
    }

    public static File getCameraCaptureFile() {
        return new File(CyvirixApplication.instance.getCacheDir(), "camera_capture.jpg");
    }

    /**
     * Not created here; the mkdirs in performWork creates it together with the per-copy folder.
     */
    public static File getUploadsDir() {
        return new File(findStorageDir(), "uploads");

    }

    public static String getFileName(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            return new File(uri.getPath()).getName();
        }

        // For content Uris the display-name column wins; any query failure is swallowed and the
        // path fallback below is used.
        if (scheme.equals("content")) {
            try (Cursor cursor = ContentResolverHelper.queryRows(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = CursorUtil.getStringOrDefault(cursor, OpenableColumns.DISPLAY_NAME, null);
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Keeps the text after the last '/', so "/docs/a.pdf" gives "a.pdf". A path without '/' is
        // returned whole, because lastIndexOf gives -1 and the substring then starts at 0.
        String path = uri.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getMimeType(Uri uri) {
        String type = ContentResolverHelper.getMimeType(uri);
        // Without a resolver type the extension decides, so "photo.png" goes through MimeTypeMap;
        // an unknown type ends as "" rather than null.
        if (TextUtils.isEmpty(type)) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            ext = StringUtils.firstNonEmpty(ext, "");
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            type = StringUtils.firstNonEmpty(type, "");
        }

        return type;
    }

    @Override
    protected void performWork() throws IOException {
        try {
            String name = new File(getFileName(uri)).getName();
            String type = getMimeType(uri);
            String fragment = UUID.randomUUID().toString();

            // The source is opened before any folder is made, so a missing Uri fails without
            // creating directories.
            try (BufferedSource in = Okio.buffer(Okio.source(ContentResolverHelper.openStream(uri)))) {
                File file = new File(getUploadsDir(), fragment);
                file.mkdirs();

                File dir = file;
                file = new File(dir, name);
                // The canonical check keeps the target inside the per-copy folder. A name of ".."
                // resolves to the uploads directory itself and is refused.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    Logger.logInfo("Couldn't copy " + uri + ", invalid file name");
                    return;
                }
                try (BufferedSink out = Okio.buffer(Okio.sink(file))) {
                    long bytesCopied = out.writeAll(in);
                    // A zero-byte copy is deleted along with its folder, and nothing is broadcast.
                    if (bytesCopied != 0L) {
                        Logger.logDebug("File copied to " + file.getAbsolutePath());

                        if (intent != null) {
                            intent.putExtra("file_path", file.getAbsolutePath());
                            intent.putExtra("file_name", name);
                            intent.putExtra("file_type", type);
                            CyvirixApplication.instance.sendBroadcast(intent);
                        }
                    } else {
                        Logger.logInfo("Empty file?");
                        cleanUpFile(file);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Logger.logInfo("Couldn't copy " + uri + ", not found");
        } catch (IllegalArgumentException e) {
            // Only the message "in == null" counts as an unopenable stream; any other
            // IllegalArgumentException is rethrown wrapped in an IOException.
            if (e.getMessage() != null && e.getMessage().equals("in == null")) {
                Logger.logInfo("Couldn't copy " + uri + ", unable to open input stream");
            } else {
                throw new IOException(e);
            }
        }

    }
}
