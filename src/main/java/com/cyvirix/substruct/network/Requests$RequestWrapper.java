package com.cyvirix.substruct.network;

import com.cyvirix.substruct.app.BaseApplication;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request$Builder;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Holds one mutable builder per request. Each wrapper is meant to be executed once, with a single
 * verb method.
 */
public class Requests$RequestWrapper {
    private static final MediaType jsonType = MediaType.a("application/json; charset=utf-8");
    /**
     * One shared "{}" body is reused for every postEmpty call.
     */
    private static final RequestBody emptyBody = RequestBody.a(jsonType, "{}");

    final Request$Builder builder;

    Requests$RequestWrapper(String url) {
        builder = new Request$Builder();
        builder.a(url);
    }

    /**
     * Like the other verbs, this blocks the calling thread until the response arrives.
     */
    public final Requests$Response get() {
        return execute();
    }

    public final Requests$Response post(JSONObject json) {
        builder.a(RequestBody.a(jsonType, json.toString()));
        return execute();
    }

    public final Requests$Response postEmpty() {
        builder.a(emptyBody);
        return execute();
    }

    public final Requests$Response delete() {
        // DELETE is sent with a zero-length body and no media type.
        builder.a("DELETE", RequestBody.a(null, new byte[0]));
        return execute();
    }

    /**
     * SneakyThrows lets checked I/O exceptions escape without being declared, so callers must
     * catch Throwable.
     */
    @SneakyThrows
    private Requests$Response execute() {
        return new Requests$Response(BaseApplication.instance.client.a(builder.a()).a());
    }
}
