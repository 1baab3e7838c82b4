package com.cyvirix.substruct.app;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvirix.substruct.modules.ActivityModule;
import com.cyvirix.substruct.track.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class BaseActivity extends InjectingActivity {
    public final Handler handler = new Handler();
    private boolean paused = true;
    private final List<Runnable> runOnResume = new ArrayList<>();
    protected Menu menu;

    /**
     * Hands a service's results (such as GoogleAuthService's status) to onResult on the main thread.
     */
    public final ResultReceiver resultReceiver = new ResultReceiver(handler) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            onResult(resultCode, resultData);
        }
    };

    public interface AuthTokenCallbacks {
        void onAuthTokenReceived(Account account, String authToken);

        void onError();
    }

    @Override
    protected void addModules(Set set) {
        super.addModules(set);
        set.add(new ActivityModule(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fix up window background for 4.3 action bar overlay
        if (Build.VERSION.SDK_INT == 18 && getActionBar() != null) {
            View content = findViewById(android.R.id.content);
            if (content instanceof FrameLayout) {
                TypedValue value = new TypedValue();

                if (getTheme().resolveAttribute(android.R.attr.windowContentOverlay, value, true)) {
                    if (value.resourceId != 0) {
                        ((FrameLayout)content).setForeground(getResources().getDrawable(value.resourceId));
                    }
                }
            }
        }

        if (savedInstanceState == null) {
            Analytics.trackEvent("android_active");
        }
    }

    /**
     * Colours the action bar (when there is one) and the status bar with a colour resource.
     */
    public final void setThemeColor(int colorRes) {
        int color = Build.VERSION.SDK_INT >= 23
                ? getResources().getColor(colorRes, getTheme())
                : getResources().getColor(colorRes);
        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
        getWindow().setStatusBarColor(color);
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;
        for (Runnable runnable : runOnResume) {
            runnable.run();
        }
        runOnResume.clear();
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e1) {}
    }

    public void onResult(int statusCode, Bundle result) {
    }

    /**
     * Asks AccountManager for the account's token of that type, letting it show its own screens
     * over this one; the callbacks run on the main thread.
     */
    public final void getAuthToken(final Account account, String authTokenType, final AuthTokenCallbacks callbacks) {
        AccountManager.get(this).getAuthToken(account, authTokenType, null, this, future -> {
            try {
                callbacks.onAuthTokenReceived(account, future.getResult().getString(AccountManager.KEY_AUTHTOKEN));
            } catch (Exception e) {
                callbacks.onError();
            }
        }, handler);
    }

    /**
     * Runs the task now if the activity is resumed, else when it next resumes.
     */
    public final void runWhenResumed(Runnable runnable) {
        if (paused) {
            runOnResume.add(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Manually detect Home button clicks so we can disable them
                    return interceptsNavigation() || super.onOptionsItemSelected(item);
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        if (!interceptsNavigation()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Gets whether the back and up buttons should be prevented. By default they are not.
     * @return True if the buttons should be prevented
     */
    protected boolean interceptsNavigation() {
        return false;
    }
}
