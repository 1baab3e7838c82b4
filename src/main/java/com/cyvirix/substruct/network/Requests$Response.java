package com.cyvirix.substruct.network;

import com.squareup.okhttp.Response;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The body is read eagerly in the constructor, so later calls never touch the network.
 */
public class Requests$Response {
    private final Response response;
    private String body;

    @SneakyThrows
    public Requests$Response(Response response) {
        this.response = response;
        // The body is read once and cached before closing, so getBody can be called any number of
        // times.
        body = response.h().e();
        this.response.h().close();
    }

    public final boolean isSuccessful() {
        return response.d();
    }

    public final int getStatusCode() {
        return response.c();
    }

    public final String getBody() {
        return body;
    }

    /**
     * A body that is not valid JSON, including an empty one, throws JSONException without it being
     * declared.
     */
    @SneakyThrows
    public final JSONObject getJson() {
        String body = getBody();
        return new JSONObject(body);
    }

}
