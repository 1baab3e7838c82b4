/*
 * Builds and runs synchronous OkHttp requests through the shared client
 * CyvirixApplication.networkClient. A RequestBuilder is made for a URL, optionally with a Bearer
 * header; a verb method then sets the method and body and calls execute, which blocks on the
 * network and reads the whole body at once. The wrapper keeps that body string so it can be read
 * again. Checked exceptions are rethrown unchecked through SneakyThrows, and because the calls
 * block, Android will not allow them on the main thread.
 */
package app.util;

import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;

import lombok.SneakyThrows;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class HttpClient {
    /**
     * Adds an Authorization header "Bearer <value>" filled from AccountUtil.getAuthToken; any
     * failure while building is wrapped in a RuntimeException.
     */
    public static RequestBuilder newAuthorizedRequest(String str) {
        try {
            final RequestBuilder request = newRequest(str);
            final String format = LocaleFormat.format("Bearer %s", AccountUtil.getAuthToken());
            request.builder.header("Authorization", format);
            return request;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static RequestBuilder newRequest(String str) {
        return new RequestBuilder(str);
    }

    public static class HttpResponse {
        private String body;
        private final Response response;

        public HttpResponse(Response response) {
            this.response = response;
        }

        /**
         * Returns the cached text after the first read, since an OkHttp response body can be
         * consumed only once and a second string() call would fail.
         */
        @SneakyThrows
        public String readBody() {
            if (body != null) {
                return body;
            }

            body = this.response.body().string();
            return this.body;
        }

        public int getStatusCode() {
            return response.code();
        }

        public boolean isSuccessful() {
            return response.isSuccessful();
        }

        public String getMessage() {
            return response.message();
        }

        public boolean isOk() {
            return isSuccessful();
        }

        /**
         * Parses the body as a JSON object; a JSONException escapes unchecked through sneakyThrow.
         */
        public JSONObject getJson() {
            try {
                return new JSONObject(readBody());
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        /**
         * Casting to the inferred type parameter lets a checked throwable be thrown without a
         * throws clause; the RuntimeException return type only lets callers write throw
         * sneakyThrow(...).
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
            throw (T) th;
        }
    }

    public static class ApiResponse extends HttpResponse {
        public ApiResponse(Response response) {
            super(response);
        }
    }

    public static class RequestBuilder {
        private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
        private final Request.Builder builder = new Request.Builder();

        private RequestBuilder(String url) {
            this.builder.url(url);
        }

        @SneakyThrows
        public ApiResponse execute() {
            // Reading the body before returning consumes the response right away, so later
            // readBody calls return the cached text.
            ApiResponse httpResponse = new ApiResponse(CyvirixApplication.networkClient.newCall(this.builder.build()).execute());
            httpResponse.readBody();
            return httpResponse;
        }

        public HttpResponse delete() {
            this.builder.delete();
            return execute();
        }

        public HttpResponse get() {
            return execute();
        }

        public HttpResponse post() {
            // OkHttp requires a body for POST, so an empty one with no media type is sent.
            builder.post(RequestBody.create(null, new byte[0]));
            return execute();
        }

        public ApiResponse post(JSONObject jSONObject) {
            // Sends the JSON text as UTF-8 with the application/json media type.
            builder.post(RequestBody.create(JSON_TYPE, jSONObject.toString()));
            return execute();
        }

        public HttpResponse postJson(JSONObject jSONObject) {
            return post(jSONObject);
        }

        public ApiResponse send(JSONObject body) {
            return post(body);
        }
    }
}
