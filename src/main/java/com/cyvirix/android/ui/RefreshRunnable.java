/*
 * Lets a ThumbnailLoader refresh its fragment's file list from a Runnable posted to the fragment's
 * view.
 */
package com.cyvirix.android.ui;

public final class RefreshRunnable implements Runnable {
    public final ThumbnailLoader loader;

    public RefreshRunnable(ThumbnailLoader loader){
        this.loader = loader;
    }

    @Override
    public final void run(){
        ThumbnailLoader.runRefresh(loader);
    }
}
