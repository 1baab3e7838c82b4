/*
 * Builds and runs blocking HTTP requests with OkHttp and wraps each reply so its body is read
 * once, up front. A caller gets a RequestWrapper from create or createAuthenticated, then calls
 * one verb method, which finishes the builder and executes it through
 * BaseApplication.streamHandlerFactory. The result is a Response holding the OkHttp reply and its
 * body text.
 */
package com.cyvirix.substruct.network;

import com.cyvirix.android.auth.User;
import com.cyvirix.substruct.util.Code;
import com.cyvirix.substruct.app.BaseApplication;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import org.json.JSONObject;
import lombok.SneakyThrows;

public final class Requests {

    public static Requests.RequestWrapper create(String url) {
        return new Requests.RequestWrapper(url);
    }

    /**
     * Adds a Bearer Authorization header built from User.getAuthToken(); any exception along the
     * way is rethrown wrapped in a RuntimeException.
     */
    public static Requests.RequestWrapper createAuthenticated(String url) {
        try {
            Requests.RequestWrapper wrapper = create(url);
            String authorization = Code.format("Bearer %s", User.getAuthToken());
            wrapper.builder.header("Authorization", authorization);
            return wrapper;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static class RequestWrapper {
        private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
        private static final RequestBody emptyBody = RequestBody.create(jsonType, "{}");

        /**
         * Package-visible so createAuthenticated can add headers before a verb method builds the
         * request.
         */
        final Request.Builder builder;

        RequestWrapper(String url) {
            builder = new Request.Builder();
            builder.url(url);
        }

        public final Requests.Response get() {
            return execute();
        }

        public final Requests.Response post(JSONObject json) {
            builder.post(RequestBody.create(jsonType, json.toString()));
            return execute();
        }

        public final Requests.Response postEmpty() {
            builder.post(emptyBody);
            return execute();
        }

        public final Requests.Response delete() {
            // DELETE is sent with a zero-length body that has no media type.
            builder.method("DELETE", RequestBody.create(null, new byte[0]));
            return execute();
        }

        @SneakyThrows
        private Requests.Response execute() {
            return new Requests.Response(BaseApplication.streamHandlerFactory.newCall(builder.build()).execute());
        }
    }

    public static class Response {
        private final com.squareup.okhttp.Response response;
        private String body;

        @SneakyThrows
        public Response(com.squareup.okhttp.Response response) {
            this.response = response;
            // The whole body is read into a string and the stream is then closed, so getBody can
            // be called any number of times afterwards.
            body = response.body().string();
            this.response.body().close();
        }

        public final boolean isSuccessful() {
            return response.isSuccessful();
        }

        public final int getStatusCode() {
            return response.code();
        }

        public final String getBody() {
            return body;
        }

        @SneakyThrows
        public final JSONObject getJson() {
            String body = getBody();
            // Parses the stored text again on every call; malformed JSON escapes as an unchecked
            // JSONException.
            return new JSONObject(body);
        }

    }
}
