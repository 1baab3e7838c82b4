/*
 * Turns a thumbnail reply into a cached bitmap and asks the fragment to redraw. performWork
 * base64-decodes the "thumbnail" field, decodes the bytes, and stores the bitmap under device
 * iden, "_" and path, replacing the placeholder. It then posts a RefreshRunnable to the fragment's
 * view, so refreshContent runs on the UI thread. If the view is gone, no refresh is posted.
 */
package com.cyvirix.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import com.cyvirix.android.etc.StreamingService;

import org.json.JSONException;

import app.util.BackgroundTask;

class ThumbnailLoader extends BackgroundTask {
    final RemoteFilesFragment fragment;
    final StreamingService.RemoteThumbnailEvent event;

    ThumbnailLoader(final RemoteFilesFragment fragment, final StreamingService.RemoteThumbnailEvent event){
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    protected void performWork() throws JSONException {
        final byte[] bitmapData = Base64.decode(event.payload.getString("thumbnail"), Base64.NO_WRAP);
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
        RemoteFilesFragment.thumbnailCache.put(fragment.streamDevice.iden + "_" + event.payload.getString("path"), bitmap);
        final View view = fragment.getView();
        if(view != null){
            view.post(new RefreshRunnable(this));
        }
    }

    private void refreshFiles(){
        fragment.refreshContent();
    }

    /**
     * RefreshRunnable is a separate class and cannot call the private refreshFiles, so it goes
     * through this static method.
     */
    public static void runRefresh(ThumbnailLoader loader){
        loader.refreshFiles();
    }
}
