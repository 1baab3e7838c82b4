package com.cyvirix.android;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Looper;

import com.cyvirix.stubs.api.ApiServer;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.util.AccountUtil;

/**
 * Test support: the API server stand-in on 127.0.0.1, with the app's API, stream and events settings pointed at it, and a
 * signed-in account stored the way CreateAccountTask stores it.
 */
public final class TestServer {
    public static final ApiServer server = new ApiServer();

    static {
        try {
            String url = server.start();
            System.setProperty("cyvirix.api", url);
            System.setProperty("cyvirix.stream", url.replace("http://", "ws://"));
            System.setProperty("cyvirix.events", url + "/events");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the account on the stand-in and signs this app in as it; returns the api key. */
    public static String signIn(String email) throws Exception {
        // As the system does at each app start (Robolectric only on first use): Picasso's content provider hands
        // Picasso.get() this test's application.
        java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A fresh event bus, as a new process has, with the application subscribed as its onCreate does: Robolectric
        // drops the main looper's queue between tests, which can leave the shared bus's main-thread poster stuck.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false)
                .throwSubscriberException(true).build());
        EventBus.getDefault().register(RuntimeEnvironment.getApplication());
        String apiKey = server.createAccount(email);
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account(email, AccountUtil.ACCOUNT_TYPE), null, null);
        AccountUtil.setAuthToken2(apiKey);
        AccountUtil.saveProfile(server.call(apiKey, "GET", "/v2/users/me", null));
        return apiKey;
    }

    /** Signs in as signIn does, with this device registered on the stand-in as a phone that has SMS. */
    public static String signInPhone(String email) throws Exception {
        String apiKey = signIn(email);
        AccountUtil.setDeviceIden(server.call(apiKey, "POST", "/v2/devices", new org.json.JSONObject()
                .put("nickname", "Phone").put("type", "android").put("has_sms", true)).getString("iden"));
        return apiKey;
    }

    /** The app's lasting worker threads, each kept in a static field from its first use on. */
    private static final java.util.Set<String> APP_THREADS = new java.util.HashSet<>(java.util.Arrays.asList("SyncTask",
            "NotifierThread", "EphemeralSender", "SmsSyncTask", "UploadMmsThread", "UploadFileThread", "AnalyticsHandler",
            "ChannelInfoRequester"));

    /**
     * Lets the app's background work (its worker threads and BackgroundTasks) finish, so none of it runs on
     * into the next test.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof HandlerThread && thread.isAlive() && ((HandlerThread) thread).getLooper() != null
                        && APP_THREADS.contains(thread.getName())) {
                    shadowOf(((HandlerThread) thread).getLooper()).idle();
                }
            }
            if (pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
            Thread.sleep(50);
        }
    }
}
