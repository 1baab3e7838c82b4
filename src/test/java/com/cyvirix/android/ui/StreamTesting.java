package com.cyvirix.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.SyncReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test support for the stream screens: waiting on background work, syncing, finding and tapping views. */
public final class StreamTesting {
    private StreamTesting() {
    }

    /** Runs the main looper (advancing its clock) until the condition holds, at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
    }

    /** Has the app sync and waits until the stand-in's answer was applied (the sync cursor saved). */
    public static void sync() throws Exception {
        SyncReceiver.scheduleSync();
        waitFor(SyncReceiver::hasSyncCursor);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** The pushes the stand-in holds for an account, newest first. */
    public static JSONArray pushes(String apiKey) throws Exception {
        return TestServer.server.call(apiKey, "GET", "/v2/pushes", null).getJSONArray("pushes");
    }

    /** The first of the account's pushes on the stand-in with this value under key, or null. */
    public static JSONObject findPush(String apiKey, String key, String value) throws Exception {
        JSONArray pushes = pushes(apiKey);
        for (int i = 0; i < pushes.length(); i++) {
            if (value.equals(pushes.getJSONObject(i).optString(key))) {
                return pushes.getJSONObject(i);
            }
        }
        return null;
    }

    /** The shown TextView whose text contains the given text, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the nearest clickable view around the shown text; false when the text is not shown yet. */
    public static boolean clickText(Activity activity, String text) {
        return clickText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the nearest clickable view around the text shown in the latest dialog. */
    public static boolean clickDialogText(String text) {
        return clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Picks the list entry with this text in the latest dialog, as a tap on it would. */
    public static void clickDialogItem(String text) {
        android.widget.ListView list = findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean clickText(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    /** The resumed StreamFragment that ShareActivity's targets fragment shows, or null. */
    public static StreamFragment streamFragment(FragmentActivity activity) {
        Fragment targets = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        if (targets == null) {
            return null;
        }
        Fragment content = targets.getChildFragmentManager().findFragmentById(R.id.content);
        return content instanceof StreamFragment && content.isResumed() ? (StreamFragment) content : null;
    }
}
