/*
 * Posts counter events to the counter endpoint at most once per 12 hours per counter name,
 * tracking the last attempt in KV under the name plus _last_reported.
 */
package com.cyvirix.substruct.track;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.substruct.app.BaseAsyncTask;
import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.network.Requests.RequestWrapper;
import com.cyvirix.substruct.network.Requests.Response;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.L;

public class Counters {

    public static void report(Counter counter) {
        reportIfDue(counter);
    }

    /**
     * Synchronized on Counters so the check and the timestamp write for one name do not race. Once
     * the gap exceeds 43,200,000 ms, the timestamp is set even when offline or when the background
     * post later fails, so that counter waits another 12 hours either way.
     */
    private static synchronized void reportIfDue(Counter counter) {
        String key = counter.name + "_last_reported";
        long lastReport = KV.getLong(key);
        long now = System.currentTimeMillis();
        if (now - lastReport > 43200000L) {
            if (!NetworkUtils.isConnected()) {
                L.warn("No connectivity, not reporting " + counter);
            } else {
                new BaseAsyncTask() {

                    @Override
                    protected final void runInBackground() {
                        try {
                            Requests.RequestWrapper request = Requests.create(ApiEndpoints.getTrackCounterUrl());
                            Requests.Response response = request.post(counter.toJson());
                            if (!response.isSuccessful()) {
                                L.error("An error occurred while reporting " + counter);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }.executeOnThreadPool();
            }
            KV.setLong(key, now);
        }
    }
}
