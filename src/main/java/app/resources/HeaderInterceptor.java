package app.resources;

import com.cyvirix.android.CyvirixApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sets the User-Agent and Accept headers of every request (CyvirixApplication.headerInterceptor).
 */
public final class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return CyvirixApplication.headerInterceptor(chain);
    }
}
