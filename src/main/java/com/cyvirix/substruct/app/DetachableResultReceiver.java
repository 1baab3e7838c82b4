/*
 * Forwards received results to a replaceable callback; while the callback is null, any results
 * that arrive are dropped.
 */
package com.cyvirix.substruct.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class DetachableResultReceiver extends ResultReceiver {
    protected interface Callback {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Callback mCallback;

    public DetachableResultReceiver() {
        // The no-argument Handler binds to the constructing thread's Looper, so results are
        // delivered on that thread.
        super(new Handler());
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mCallback != null) {
            mCallback.onReceiveResult(resultCode, resultData);
        }
    }
}
