package com.cyvirix.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.cyvirix.android.CyvirixApplication;
import com.squareup.picasso.Transformation;

/**
 * Scales a picture to the platform's notification large-icon size.
 */
public class ImageTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Resources resources = CyvirixApplication.instance.getResources();
        Bitmap scaled = Bitmap.createScaledBitmap(source,
                resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    @Override
    public String key() {
        return "notification_large_icon";
    }
}
