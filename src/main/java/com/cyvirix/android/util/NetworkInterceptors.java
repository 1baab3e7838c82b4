/*
 * Supplies three OkHttp network interceptors and installs them on a client. Each request passes
 * through them in the order they are added: common headers are set first, then the request and any
 * error status are logged, then a 401 reply signs the user out. All three return the server's
 * response unchanged.
 */
package com.cyvirix.android.util;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.util.L;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Interceptor.Chain;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cyvirix.android.auth.User;

import java.io.IOException;

public class NetworkInterceptors {
    private static final Interceptor userAgentInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // header replaces any existing value with the same name rather than adding a second
            // one.
            return chain.proceed(chain.request().newBuilder()
                    .header("User-Agent", CyvirixApplication.getUserAgent())
                    .header("Accept", "application/json; charset=utf-8")
                    .header("Accept-Encoding", "gzip")
                    .build());
        }
    };

    private static final Interceptor loggingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Both log lines are collected and only written by flush, after the response has
            // arrived.
            L.AtomicLog atomicLog = L.newAtomicLog();

            Request request = chain.request();
            atomicLog.append("Making request: %s %s", request.method(), request.urlString());

            Response response = chain.proceed(request);

            // isSuccessful covers only codes 200 to 299, so redirects seen at the network level
            // are also logged as errors.
            if (!response.isSuccessful()) {
                try {
                    atomicLog.append("Got error code %d for %s request : %s", response.code(),
                            response.request().method(), response.request().urlString());
                } catch (Exception e) {
                    // nom nom, don't care
                }
            }

            atomicLog.flush();
            return response;
        }
    };

    private static final Interceptor unauthorizedInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());

            // Removal happens only while an account exists. The 401 response is still returned to
            // the caller unchanged.
            if (response.code() == 401 && User.hasAccount()) {
                User.removeAccount("401_from_server");
            }

            return response;
        }
    };

    public static void addInterceptors(OkHttpClient client) {
        // Because they are network interceptors, they run once for each network request made, in
        // this order.
        client.networkInterceptors().add(userAgentInterceptor);
        client.networkInterceptors().add(loggingInterceptor);
        client.networkInterceptors().add(unauthorizedInterceptor);
    }
}
