/*
 * Prepares a file that another app shared into PushActivity, so it can be pushed to a chosen
 * target. onCreateView reads the stream URI, MIME type and optional file_url extra from the
 * activity's intent and stores them in fields. For image types it shows a preview that is
 * downsampled and rotated by EXIF orientation; for other types it shows only the file name.
 * onSendPressed, given account, token and target by PushFragment, puts those fields into an intent
 * for PushService. Any failure while preparing the file is reported, a toast is shown, and the
 * activity is finished.
 */
package com.cyvirix.android.ui;

import android.accounts.Account;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.PushService;
import com.cyvirix.android.models.PushTarget;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.etc.ErrorService;

import java.io.File;
import java.io.InputStream;

public class PushFileFragment extends PushFragment {
    /**
     * These four fields are set in onCreateView and read later by onSendPressed. mFileName is the
     * last segment of the resolved file path.
     */
    private Uri mContentUri;
    private String mFileUrl;
    private String mFileType;
    private String mFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracked only on first creation, so recreating the fragment does not count another push.
        if(savedInstanceState == null) {
            Analytics.track("push_file");
        }
    }

    @Override
    protected void onSendPressed(PushActivity activity, Account account, String authToken, PushTarget target) {
        final Intent push = new Intent(activity, PushService.class);
        push.putExtra("authAccount", account.name);
        push.putExtra("authtoken", authToken);
        push.putExtra("target", target);
        // The file name is sent twice, as the subject and as file_name.
        push.putExtra(Intent.EXTRA_SUBJECT, mFileName);
        push.putExtra(Intent.EXTRA_STREAM, mContentUri);
        push.putExtra("file_url", mFileUrl);
        push.putExtra("file_type", mFileType);
        push.putExtra("file_name", mFileName);
        activity.startService(push);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_push_file, container, false);
        PushActivity activity = (PushActivity) getActivity();

        Intent intent = activity.getIntent();
        String type = intent.getType();
        Uri contentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        try {
            mContentUri = contentUri;
            mFileUrl = intent.getStringExtra("file_url");
            mFileType = intent.getType();

            // Only types such as "image/jpeg" get a preview. A null type falls through to the
            // generic file-name view.
            if(type != null && type.startsWith("image")) {
                root.findViewById(R.id.image).setVisibility(View.VISIBLE);

                // The real file path is needed both for the displayed name and for reading EXIF
                // orientation. getImageFilePath falls back to the URI path when MediaStore gives
                // no row.
                final File file = new File(getImageFilePath(activity, contentUri));

                mFileName = file.getName();

                final InputStream in = activity.getContentResolver().openInputStream(mContentUri);

                BitmapFactory.Options o = new BitmapFactory.Options();
                // The bounds-only decode reads width and height without allocating pixels. It uses
                // up the stream, so a second stream is opened for the real decode.
                o.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeStream(in, null, o);
                } finally {
                    if(in != null) in.close();
                }

                int height = o.outHeight;
                int width = o.outWidth;
                int size = activity.getResources().getDimensionPixelSize(R.dimen.push_file_preview_size);
                int scale = 1;

                if(height > size || width > size) {
                    // Picks the power of two nearest to maxSide/size. For example, with size 200
                    // and a 1600-pixel side, log(0.125)/log(0.5) is 3, giving scale 8. A
                    // 1000-pixel side gives 2.32, rounded to 2, giving scale 4.
                    scale = (int) Math.pow(2, (int) Math.round(Math.log(size / (double) Math.max(height, width)) / Math.log(0.5)));
                }

                final InputStream in2 = activity.getContentResolver().openInputStream(mContentUri);

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                // The decoder shrinks each side by this factor. A scale of 8 turns 1600 pixels
                // into about 200.
                o2.inSampleSize = scale;
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in2 , null, o2);
                } finally {
                    if(in2 != null) in2.close();
                }

                // EXIF is read from the file path, not from the content stream.
                int orientation = getOrientation(file);

                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);

                // Copies the bitmap through the rotation matrix with filtering on. An angle of 0
                // yields an unrotated copy.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                ((ImageView)root.findViewById(R.id.preview)).setImageBitmap(bitmap);
                ((TextView) root.findViewById(R.id.image_name)).setText(mFileName);
            } else {
                root.findViewById(R.id.application).setVisibility(View.VISIBLE);

                // For non-images, the name is simply the last segment of the URI path.
                final File file = new File(contentUri.getPath());

                mFileName = file.getName();

                ((TextView) root.findViewById(R.id.file_name)).setText(mFileName);
            }
        } catch(Exception e) {
            ErrorService.reportError(e);

            Toast.makeText(activity, R.string.toast_error_pushing, Toast.LENGTH_LONG).show();
            activity.finish();
        }

        return root;
    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the URI. It returns that value
     * when a row exists, and otherwise the URI's own path. The cursor is closed in every case.
     */
    private static String getImageFilePath(PushActivity activity, Uri imageUri) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {
                column
        };

        try {
            cursor = activity.getContentResolver().query(imageUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
            return imageUri.getPath();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270. A missing tag defaults
     * to 1 (normal), and any value other than the three rotations, such as a flip, gives 0.
     */
    private static int getOrientation(File file) throws Exception {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        int angle = 0;

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
        }

        return angle;
    }
}
