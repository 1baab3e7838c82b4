package com.cyvirix.android.util;

import android.accounts.Account;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.substruct.network.Request;

/**
 * A request to the API on behalf of an account, authorized with that account's token. The
 * production host the callers name is replaced by the configured API host (ApiEndpoints).
 */
public class ApiRequest extends Request {
    public final Account account;

    public ApiRequest(Request.Method method, String url, Account account) {
        super(method, url.replaceFirst("^https://api\\.cyvirix\\.com", ApiEndpoints.getApiHost()));
        this.account = account;
    }

    public final ApiRequest setAuthToken(String token) {
        headers.put("Authorization", "Bearer " + token);
        return this;
    }

    public final ApiRequest setBody(Request.ContentType contentType, String body) {
        this.contentType = contentType;
        this.body = body;
        return this;
    }
}
