package app.resources;

import com.cyvirix.android.CyvirixApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * A 401 from the server removes the account (CyvirixApplication.unauthorizedInterceptor).
 */
public final class UnauthorizedInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return CyvirixApplication.unauthorizedInterceptor(chain);
    }
}
