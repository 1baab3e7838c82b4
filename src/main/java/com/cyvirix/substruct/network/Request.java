/*
 * Describes one HTTP call and runs it synchronously over an HttpURLConnection opened through
 * OkHttp. execute sets the method, headers, optional Basic auth and, for POST or form data, the
 * body. It then reads the whole response text into a Response and disconnects in every case. A
 * Request is made with the constructor plus setFormData, or with Builder, which sets body, content
 * type and headers but not form data.
 */
package com.cyvirix.substruct.network;

import android.text.TextUtils;
import android.util.Base64;

import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.io.DataUtils;
import com.cyvirix.substruct.util.L;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.io.DataOutputStream;

public class Request {
    protected final String url;
    protected final Request.Method method;
    /**
     * Applied after the default headers in execute, so an entry here replaces User-Agent, Accept
     * or Authorization.
     */
    protected final Map<String, String> headers = new HashMap();
    protected Request.ContentType contentType;
    protected String body;
    protected String username;
    protected String password;
    /**
     * When set, it takes precedence over body, and the multipart branch runs for any method.
     */
    protected FormData formData;

    public Request(Request.Method method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * Switching to multipart also drops any text body; contentType must stay MULTIPART because
     * FormData writes that boundary.
     */
    public final Request setFormData(FormData formData) {
        this.formData = formData;
        this.contentType = Request.ContentType.MULTIPART;
        this.body = null;
        return this;
    }

    public final Response execute() throws IOException {
        L.log("Making request: " + this.method.name() + " " + this.url);
        // Uses the one client held by BaseApplication rather than making a new client for each
        // request.
        OkHttpClient client = BaseApplication.streamHandlerFactory;
        HttpURLConnection c = new OkUrlFactory(client).open(new URL(this.url));

        Response response;
        try {
            c.setRequestMethod(this.method.toString());
            c.setRequestProperty("User-Agent", System.getProperty("http.agent"));
            c.setRequestProperty("Accept", Request.ContentType.JSON.toString());
            // 8000 ms to connect; no read timeout is set here.
            c.setConnectTimeout(8000);
            c.setUseCaches(false);
            if(!TextUtils.isEmpty(this.username) || !TextUtils.isEmpty(this.password)) {
                // Either credential alone is enough, and the missing one becomes empty, so
                // username "u" with no password sends Base64 of "u:". Flag 2 is Base64.NO_WRAP,
                // which keeps the value on one header line.
                c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(((this.username == null?"":this.username) + ":" + (this.password == null?"":this.password)).getBytes("utf-8"), 2));
            }

            for(String name : this.headers.keySet()) {
                c.setRequestProperty(name, this.headers.get(name));
            }

            if(this.formData == null) {
                // Without form data only POST sends a body; GET and DELETE write nothing.
                if(this.method == Request.Method.POST) {
                    if(this.contentType == null) {
                        // Form-encoded is the default when no type was given.
                        this.contentType = Request.ContentType.FORM;
                    }

                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", this.contentType.toString());
                    byte[] bytes;
                    if(this.body == null) {
                        // A null body is sent as a zero-length POST.
                        bytes = new byte[0];
                    } else {
                        bytes = this.body.getBytes();
                    }

                    // A fixed length lets the connection send Content-Length up front instead of
                    // using chunks.
                    c.setFixedLengthStreamingMode(bytes.length);
                    OutputStream stream = c.getOutputStream();

                    try {
                        stream.write(bytes);
                        stream.flush();
                    } finally {
                        stream.close();
                    }
                }
            } else {
                c.setDoOutput(true);
                // contentType is MULTIPART here, as set by setFormData, unless it was changed
                // afterwards.
                c.setRequestProperty("Content-Type", this.contentType.toString());

                try {
                    c.setFixedLengthStreamingMode(this.formData.getLength());
                } catch (NoSuchMethodError e) {
                    // Older platforms lack the long overload; fall back to chunked mode
                    c.setChunkedStreamingMode(4096);
                    c.setRequestProperty("Content-Length", Long.toString(this.formData.getLength()));
                }

                // Closing this stream in finally ends the request body even if writing a part
                // fails.
                Request.MultiPartOutputStream multiPartStream = new Request.MultiPartOutputStream(c.getOutputStream());

                try {
                    this.formData.writeTo(multiPartStream);
                } finally {
                    multiPartStream.close();
                }
            }

            try {
                int responseCode = c.getResponseCode();

                InputStream inputStream;
                // Codes below 400 read the normal stream; 4xx and 5xx read the error stream, which
                // may be null, and null gives an empty body.
                if(responseCode < 400) {
                    inputStream = c.getInputStream();
                } else {
                    inputStream = c.getErrorStream();
                }

                try {
                    response = new Response(responseCode, inputStream == null ? "" : DataUtils.readString(inputStream));
                } finally {
                    if(inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                String message = e.getMessage();
                // An IOException whose message mentions an authentication challenge is reported as
                // 401 with an empty body.
                if(message != null && message.contains("authentication challenge")) {
                    return new Response(401, "");
                }

                // Otherwise the status code is asked for again and returned with an empty body; if
                // that call also throws, the IOException leaves execute.
                int responseCode = c.getResponseCode();
                return new Response(responseCode, "");
            }
        } finally {
            // Runs on success, on failure and on the early returns above.
            c.disconnect();
        }

        return response;
    }

    public enum ContentType {
        FORM,
        JSON,
        MULTIPART;

        @Override
        public final String toString() {
            switch(this) {
                case FORM:
                    return "application/x-www-form-urlencoded";
                case JSON:
                    return "application/json";
                case MULTIPART:
                    // This boundary must match the one FormData writes.
                    return "multipart/form-data;boundary=********________********";
                default:
                    throw new IllegalArgumentException("Invalid ContentType");
            }
        }
    }

    public enum Method {
        GET,
        POST,
        DELETE;

        @Override
        public final String toString() {
            // name() gives the exact verb text that setRequestMethod expects.
            return this.name();
        }
    }

    public static class MultiPartOutputStream extends DataOutputStream {
        public MultiPartOutputStream(OutputStream out) {
            super(out);
        }
    }

    /**
     * Builds a Request from its method, URL, body, content type and extra headers.
     */
    public static class Builder {
        private final Method method;
        private String url;
        private String body;
        private ContentType contentType;
        private Map<String, String> headers;

        public Builder(Method method) {
            this.method = method;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * The headers are copied into the request, so later changes to the caller's map don't
         * affect it; url isn't checked until execute builds a URL from it.
         */
        public Request build() {
            Request request = new Request(method, url);
            request.body = body;
            request.contentType = contentType;
            if (headers != null) {
                request.headers.putAll(headers);
            }
            return request;
        }
    }
}
