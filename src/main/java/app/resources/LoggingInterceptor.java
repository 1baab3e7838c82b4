package app.resources;

import com.cyvirix.android.CyvirixApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs each request and any error code (CyvirixApplication.loggingInterceptor).
 */
public final class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return CyvirixApplication.loggingInterceptor(chain);
    }
}
