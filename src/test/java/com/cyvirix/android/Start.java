package com.cyvirix.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.cyvirix.android.auth.AuthenticateActivity;

import app.sync.SyncCache;
import app.util.AccountUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host (README, "Start"): the API server stand-in runs on 127.0.0.1 with the app's API and
 * stream settings pointed at it, Robolectric creates the Application named in the manifest, the launcher activity of
 * the manifest is started, a screenshot is saved to target/start.png and the texts on the screen
 * are printed. No assertions: it is run by hand, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp", shadows = AccountAuthenticatorHost.class)
public class Start {
    static {
        System.out.println("API stand-in: " + TestServer.server.getBaseUrl());
    }

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        // As the system does at the process start (Robolectric only on first use): Picasso's content provider hands
        // Picasso.get() the application.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        String email = System.getProperty("start.account");
        if (email != null && !email.isEmpty()) {
            // The device's Google account, which the sign-in screen's account picker offers.
            AccountManager.get(context).addAccountExplicitly(new Account(email, "com.google"), null, null);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String action = System.getProperty("start.action");
        if (action != null && !action.isEmpty()) {
            intent.setAction(action);
        }
        Activity activity = null;
        // As the system does: an activity that finishes in onCreate is not started, and the one it started runs.
        while (intent != null) {
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).create();
            activity = controller.get();
            System.out.println("Activity: " + activityClass.getName() + (activity.isFinishing() ? " (finished)" : ""));
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                if (!(activity instanceof AuthenticateActivity) || email == null || email.isEmpty()) {
                    break;
                }
                // Signs in as a user would: the Google button, then the picked account (request 14).
                activity.findViewById(R.id.google_button).performClick();
                ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
                Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
                Wait.until(activity::isFinishing);
                System.out.println("Signed in as " + AccountUtil.getAccount().name);
            }
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        // Lets the background loads (SyncCache, sync) finish and their results reach the screen.
        for (int i = 0; i < 150 && (i < 30 || (AccountUtil.hasAccount() && !SyncCache.isLoaded())); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        Intent onTop = Shadows.shadowOf(activity).peekNextStartedActivity();
        if (onTop != null && onTop.getComponent() != null) {
            System.out.println("Started on top of it: " + onTop.getComponent().getClassName());
        }

        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File(System.getProperty("start.screenshot", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
