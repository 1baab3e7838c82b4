/*
 * Shared base for app screens. It sizes floating-themed windows and sends outdated installs to the
 * store, and routes back presses to the content fragment's child back stack first. The activity
 * stays registered on the Events bus only between onResume and onPause, and permission results are
 * forwarded through that bus.
 */
package com.cyvirix.android.base;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.substruct.util.AndroidUtils;
import app.util.Events;
import com.cyvirix.android.util.ServerConfig;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * True from the end of onResume until onPause, read through isActivityResumed.
     */
    private boolean resumed;
    /**
     * Left null here; subclasses assign it after inflating their layout, as TaskerActivity does.
     */
    @Nullable public Toolbar toolbar;
    @Nullable public ViewGroup extendedToolbar;

    /**
     * Hook for subclasses: returning true makes onBackPressed ignore the press entirely.
     */
    protected boolean shouldConsumeBackPress() {
        return false;
    }

    protected final boolean isActivityResumed() {
        return resumed;
    }

    protected final Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    public void onBackPressed() {
        if (shouldConsumeBackPress()) {
            return;
        }
        final Fragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            // A nested back stack in the fragment at R.id.content is popped one entry per press
            // before the activity itself handles back.
            if (contentFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                contentFragment.getChildFragmentManager().popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        Resources.Theme theme = getTheme();
        TypedValue value = new TypedValue();
        // Floating themes get a fixed window size and a dimmed background
        if (theme != null && theme.resolveAttribute(R.attr.isFloatingWindow, value, true) && value.data != 0) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = getResources().getDimensionPixelSize(R.dimen.floating_activity_width);
            attributes.height = getResources().getDimensionPixelSize(R.dimen.floating_activity_height);
            attributes.alpha = 1;
            attributes.dimAmount = .4f;
            attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            getWindow().setAttributes(attributes);
        }

        super.onCreate(savedInstanceState);

        // Versions below the required one are sent to the store
        if (AndroidUtils.getPackageInfo2().versionCode < ServerConfig.getInt("required_version")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvirix.android"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Toast.makeText(this, R.string.toast_version_killed, Toast.LENGTH_LONG).show();
            // finish only schedules the close, so subclass onCreate code still runs after this
            // returns.
            finish();
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Unregistering here means event handlers such as onEventMainThread receive nothing while
        // the activity is paused.
        Events.unregister(this);
        resumed = false;
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
        // Permission results are reposted as a PermissionsResult event to whatever is registered
        // on the Events bus.
        Events.dispatch(new PermissionsResult(requestCode, permissions, grantResults));
    }

    @Override public void onResume() {
        super.onResume();
        Events.register(this);

        final com.google.android.gms.common.GoogleApiAvailability api = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        final int code = api.isGooglePlayServicesAvailable(this);
        // Zero is ConnectionResult.SUCCESS; any other code shows the Play services error
        // notification, again on every resume.
        if (code != 0) {
            api.showErrorNotification(this, code);
        }

        // Set last, after Events registration, so isActivityResumed turns true only once setup is
        // done.
        resumed = true;
    }
}
