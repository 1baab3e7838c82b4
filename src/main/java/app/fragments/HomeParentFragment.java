/*
 * Hosts the home screen in its content container. It uses the dual-pane fragment on tablet layouts
 * and the tabbed phone fragment otherwise. Loading is deferred: loadContent hides the loading view
 * and then sets up the child. On restore, the existing child is kept unless its type no longer
 * matches the current layout, in which case the content is reset and replaced. onStart makes the
 * status bar light when the resources ask for it.
 */
package app.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyvirix.android.R;

import app.base.BaseFragment;
import app.util.AccountUtil;
import app.util.AndroidUtils;

public class HomeParentFragment extends DeferredLoadFragment {
    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_parent, container, false);
        // The loading view is kept here so loadContent can hide it; this relies on onCreateView
        // having run first.
        loadingView = result.findViewById(R.id.loading);
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getActivity().getWindow();

        if (Build.VERSION.SDK_INT >= 23 && getResources().getBoolean(R.bool.light_system_bars)) {
            AndroidUtils.setLightStatusBar(window);
        }

        window.setStatusBarColor(getResources().getColor(R.color.window_background));
    }

    @Override
    protected void loadContent(Bundle savedInstanceState) {
        loadingView.setVisibility(View.GONE);

        if (savedInstanceState == null) {
            showHomeFragment();
            // A fresh load also clears the remembered "last_tab" value.
            AccountUtil.UserSettings.putString("last_tab", null);
        } else {
            Fragment existing = getChildFragmentManager().findFragmentById(R.id.content);

            if (existing == null) {
                showHomeFragment();
            } else if (!AndroidUtils.isTabletLayout() && existing instanceof DualPaneHomeFragment) {
                resetContent();
                showHomeFragment();
            } else if (AndroidUtils.isTabletLayout() && !(existing instanceof DualPaneHomeFragment)) {
                resetContent();
                showHomeFragment();
            }
        }
    }

    private void showHomeFragment() {
        // The fragment type is chosen from the current layout, which is the same test loadContent
        // uses to detect a mismatch.
        BaseFragment fragment = AndroidUtils.isTabletLayout() ? new DualPaneHomeFragment() : new PushesPhoneFragment();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }
}
