package com.cyvirix.substruct.network;

import com.cyvirix.android.auth.User;
import com.cyvirix.substruct.util.Code;

/**
 * Factory for request wrappers; each call returns a new wrapper, so builders are never shared
 * between requests.
 */
public final class Requests {

    public static Requests$RequestWrapper create(String url) {
        return new Requests$RequestWrapper(url);
    }

    /**
     * The token is read on every call, so a changed token applies to the next request. Any
     * exception becomes an unchecked RuntimeException.
     */
    public static Requests$RequestWrapper createAuthenticated(String url) {
        try {
            Requests$RequestWrapper wrapper = create(url);
            // For example, token "abc" gives the header value "Bearer abc".
            String authorization = Code.format("Bearer %s", User.getAuthToken());
            wrapper.builder.a("Authorization", authorization);
            return wrapper;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
