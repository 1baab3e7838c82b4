/*
 * Base application that publishes itself through the static instance field and installs a default
 * crash handler. It routes java.net.URL connections through a shared OkHttp client and gives out a
 * random install id that persists across calls.
 */
package com.cyvirix.substruct.app;

import android.app.Application;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.cyvirix.substruct.etc.ErrorService;
import com.cyvirix.substruct.util.AppSetup;

import java.net.URL;
import java.util.UUID;

public abstract class BaseApplication extends Application {
    // An application that does not extend this class (CyvirixApplication) sets it too.
    public static Application instance;

    /**
     * The factory installed in onCreate keeps the client object held here at that moment, so
     * assigning a new client later does not change the factory.
     */
    public static volatile OkHttpClient streamHandlerFactory = new OkHttpClient();

    @Override
    public void onCreate() {
        super.onCreate();

        BaseApplication.instance = this;

        // Register crash handler
        Thread.setDefaultUncaughtExceptionHandler(new ErrorService.UncaughtExceptionReporter());

        // Register URLStreamHandler factory
        try {
            // The JVM accepts this factory only once and throws an Error on a second call, which
            // is why Throwable rather than Exception is caught.
            URL.setURLStreamHandlerFactory(new OkUrlFactory(streamHandlerFactory));
        } catch (Throwable t) {
            // Probably a different URLStreamHandlerFactory was installed. :/
        }
    }

    public abstract String getBaseUrl();

    public static String getInstallId() {
        String installId = AppSetup.getString("install_id");
        // Missing or empty means no id was stored yet; the new UUID is saved so every later call
        // returns that same value.
        if (TextUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            AppSetup.putString("install_id", installId);
        }
        return installId;
    }
}
