/*
 * Hosts the texting screen and picks its content by layout: a TabletTextingFragment on tablet
 * layouts, otherwise a PhoneTextingFragment, placed in R.id.content. On recreation from saved
 * state it keeps the restored child unless that child's kind no longer matches the current layout;
 * in that case the content is reset and rebuilt. It also sets the status-bar colour on start and
 * sends the settings menu item to the parent fragment.
 */
package app.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyvirix.android.R;

import app.base.BaseFragment;
import app.util.AndroidUtils;

// shows either TabletTextingFragment or PhoneTextingFragment, depending on the current layout
public class TextingFragment extends BaseFragment {
    private void replaceContentFragment() {
        // isTabletLayout is checked on every call, so a newly created child always matches the
        // current layout.
        DeviceSpinnerFragment fragment = AndroidUtils.isTabletLayout() ? new TabletTextingFragment() :
                new PhoneTextingFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent must be a ParentFragment, or the cast throws ClassCastException.
        if (item.getItemId() == R.id.menu_settings) {
            ((ParentFragment)getParentFragment()).showSmsPane();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // update status bar
        Window window = getActivity().getWindow();
        // Dark status-bar icons only on API 23 and newer with light_system_bars set; the colour is
        // applied on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getResources().getBoolean(R.bool.light_system_bars)) {
            AndroidUtils.setLightStatusBar(window);
        }
        window.setStatusBarColor(getResources().getColor(R.color.window_background));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_remote_texting, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.framelayout, container, false);

        // A fresh start has no restored child, so one is always added here.
        if (savedInstanceState == null) {
            replaceContentFragment();
        } else {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.content);
            // Example: a TabletTextingFragment restored under a phone layout is replaced by a
            // PhoneTextingFragment. The next branch handles the reverse case, including an empty
            // R.id.content under a tablet layout.
            if (!AndroidUtils.isTabletLayout() && fragment instanceof TabletTextingFragment) {
                // switched layouts, recreate
                resetContent();
                replaceContentFragment();
            } else if (AndroidUtils.isTabletLayout() && !(fragment instanceof TabletTextingFragment)) {
                resetContent();
                replaceContentFragment();
            }
        }

        return v;
    }
}
