package com.cyvirix.substruct.io;

public interface ObservableInputStream$InputStreamObserver {
    /**
     * The total since the stream was created, not a delta.
     */
    void onBytesRead(long totalBytesRead);

    /**
     * Called before the stream itself closes.
     */
    void onClose();
}
