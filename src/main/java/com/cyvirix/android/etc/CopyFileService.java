/*
 * Copies a shared content URI into a fresh folder under an uploads cache directory and passes the
 * copy on. processIntent resolves a display name and MIME type with getFileName and getMimeType,
 * then streams the data with Okio into uploads/<random UUID>/<name>. If the intent carries a
 * success_intent, it starts that intent with the file path, name and type added. getUploadsDir and
 * cleanUp are static so other code can find and remove these copies.
 */
package com.cyvirix.android.etc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import app.util.CursorUtil;
import app.util.ContentResolverHelper;
import com.cyvirix.substruct.util.L;
import app.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class CopyFileService extends BaseIntentService {
    public static String getFileName(Uri fileUri) {
        String fileName;
        String scheme = fileUri.getScheme();
        if (scheme.equals("file")) {
            fileName = new File(fileUri.getPath()).getName();
        } else {
            if (scheme.equals("content")) {
                Cursor cursor = null;
                try {
                    cursor = ContentResolverHelper.queryRows(fileUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        fileName = CursorUtil.getStringOrDefault(cursor, "_display_name", null);
                        if (!TextUtils.isEmpty(fileName)) {
                            return fileName;
                        }
                    }
                } catch (Exception e) {
                    L.warn(Log.getStackTraceString(e));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Fall back to the last path segment
            String path = fileUri.getPath();
            fileName = path.substring(path.lastIndexOf(47) + 1);
        }
        return fileName;
    }

    /**
     * Prefers the type the ContentResolver reports; otherwise it maps the URL's file extension
     * through MimeTypeMap, so a URI ending in photo.jpg gives image/jpeg.
     */
    public static String getMimeType(Uri imageUri) {
        ContentResolver contentResolver = CyvirixApplication.instance.getContentResolver();
        String mimeType = contentResolver.getType(imageUri);
        if (TextUtils.isEmpty(mimeType)) {
            String fileExtension = StringUtils.firstNonEmpty(new CharSequence[]{MimeTypeMap.getFileExtensionFromUrl(imageUri.toString()), ""});
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            mimeType = StringUtils.firstNonEmpty(new CharSequence[]{mimeTypeMap.getMimeTypeFromExtension(fileExtension), ""});
        }
        return mimeType;
    }

    /**
     * Returns the first external cache directory that is non-null and mounted, or the internal
     * cache directory when there is none. The uploads location can therefore differ between calls
     * if storage is mounted or removed in between.
     */
    private static File getMountedCacheDir() {
        Context context = CyvirixApplication.instance;
        File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
        if (externalCacheDirs != null) {
            int length = externalCacheDirs.length;
            for (int i = 0; i < length; i++) {
                File dir = externalCacheDirs[i];
                if (!(dir == null || !"mounted".equals(EnvironmentCompat.getStorageState(dir)))) {
                    return dir;
                }
            }
        }
        return context.getCacheDir();
    }

    public static File getUploadsDir() {
        return new File(getMountedCacheDir(), "uploads");
    }

    /**
     * Compares canonical paths with a trailing separator added to the directory, so ../ segments
     * in a name are resolved first and a sibling such as u1x is not taken as inside u1. A display
     * name of ../x resolves to uploads/x, outside uploads/<uuid>, and is refused.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public static File getCameraCaptureFile() {
        return new File(CyvirixApplication.instance.getCacheDir(), "camera_capture.jpg");
    }

    /**
     * Deletes the file and then its parent, the per-copy UUID folder; File.delete on a directory
     * succeeds only when the directory is empty.
     */
    public static void cleanUp(File file) {
        if (file.exists()) {
            L.info("Cleaning up " + file.getAbsolutePath());
            file.delete();
            file.getParentFile().delete();
        }
    }

    @Override protected final void processIntent(Intent intent) throws IOException {
        Uri contentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (contentUri == null) {
            L.warn("No contentUri, unable to copy");
            return;
        }
        BufferedSource source = null;
        try {
            String fileName = getFileName(contentUri);
            String mimeType = getMimeType(contentUri);
            // A new folder per copy keeps two files with the same display name from overwriting
            // each other.
            String uniqueFolderName = UUID.randomUUID().toString();
            source = Okio.buffer(Okio.source(ContentResolverHelper.openStream(contentUri)));
            File uploadsDir = new File(getUploadsDir(), uniqueFolderName);
            File targetFile = new File(uploadsDir, fileName);
            // Checked before mkdirs, so a refused name creates no folder; the finally block closes
            // the already opened source.
            if (!isInsideDir(uploadsDir, targetFile)) {
                L.warn("Couldn't copy " + contentUri + ", invalid file name");
                return;
            }
            uploadsDir.mkdirs();
            BufferedSink sink = null;
            try {
                sink = Okio.buffer(Okio.sink(targetFile));
                sink.writeAll(source);
                L.info("File copied to " + targetFile.getAbsolutePath());

                // The success intent is started as a service only after all the data has been
                // written.
                Intent successIntent = intent.getParcelableExtra("success_intent");
                if (successIntent != null) {
                    successIntent.putExtra("file_path", targetFile.getAbsolutePath());
                    successIntent.putExtra("file_name", fileName);
                    successIntent.putExtra("file_type", mimeType);
                    startService(successIntent);
                }
                if (sink != null) {
                    sink.close();
                }
                if (source != null) {
                    source.close();
                }
            } catch (Throwable th) {
                if (sink != null) {
                    sink.close();
                }
                throw th;
            }
        } catch (FileNotFoundException e) {
            L.warn("Couldn't copy " + contentUri + ", not found");
        } catch (IllegalArgumentException e2) {
            // Only this exact message is treated as an unopenable stream and logged; any other
            // IllegalArgumentException is rethrown as an IOException.
            if (e2.getMessage() != null && e2.getMessage().equals("in == null")) {
                L.warn("Couldn't copy " + contentUri + ", unable to open input stream");
            } else {
                throw new IOException(e2);
            }
            if (source != null) {
                source.close();
            }
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }
}
