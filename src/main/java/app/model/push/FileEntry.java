/*
 * Remote file-system entry parsed from JSON, with size formatting and an icon chooser for list
 * rows. Directories carry no MIME type and a size of 0, while files must supply both fields.
 * Equality and hashing use only the path.
 */
package app.model.push;

import android.text.TextUtils;
import android.widget.ImageView;

import com.cyvirix.android.R;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FileEntry {
    public final JSONObject json;
    public final String path;
    public final String name;
    public final double modified;
    public final boolean isDirectory;
    public final boolean isDrive;
    public final String mimeType;
    public final long size;

    public FileEntry(JSONObject json) throws JSONException {
        this.json = json;
        this.path = json.getString("path");
        this.name = json.getString("name");
        this.modified = json.getDouble("modified");
        this.isDirectory = json.getBoolean("is_directory");
        this.isDrive = json.optBoolean("is_drive");

        // mime_type and size are required only for non-directories; a file without them throws
        // JSONException.
        if (!isDirectory) {
            this.mimeType = json.getString("mime_type");
            this.size = json.getLong("size");
        } else {
            this.mimeType = null;
            this.size = 0;
        }
    }

    public String getFormattedSize() {
        if (isDirectory) {
            return null;
        }

        // Guards the logarithm below, which is undefined for zero.
        if (size <= 0) {
            return "0B";
        }

        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Picks the 1024-based unit by logarithm. 1536 bytes gives log(1536)/log(1024) ≈ 1.06, so
        // index 1 and "1.5 KB"; 500 bytes gives index 0 and "500 B".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public void showThumbnail(ImageView imageView) {
        // The color filter and padding are applied on every call, so a reused view gets the same
        // styling whatever icon follows.
        imageView.setColorFilter(imageView.getResources().getColor(R.color.gray3));
        int padding = imageView.getResources().getDimensionPixelSize(R.dimen.file_thumbnail_padding);
        imageView.setPadding(padding, padding, padding, padding);
        // Drive is checked before directory, so an entry flagged as both shows the drive icon.
        if (isDrive) {
            imageView.setImageResource(R.drawable.ic_drive);
        } else if (isDirectory) {
            imageView.setImageResource(R.drawable.ic_folder);
        } else {
            int resource = 0;
            // Only the leading MIME family is matched, so image/png and image/jpeg both map to the
            // photo icon. Unmatched or empty types fall back to the generic file icon.
            if (!TextUtils.isEmpty(mimeType)) {
                if (mimeType.startsWith("image")) {
                    resource = R.drawable.ic_photo;
                } else if (mimeType.startsWith("audio")) {
                    resource = R.drawable.ic_music;
                } else if (mimeType.startsWith("video")) {
                    resource = R.drawable.ic_video;
                } else if (mimeType.startsWith("text")) {
                    resource = R.drawable.ic_document;
                } else if (mimeType.equals("application/pdf")) {
                    resource = R.drawable.ic_pdf;
                }
            }

            if (resource == 0) {
                resource = R.drawable.ic_insert_file;
            }

            imageView.setImageResource(resource);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FileEntry && path.equals(((FileEntry) obj).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + path;
    }
}
