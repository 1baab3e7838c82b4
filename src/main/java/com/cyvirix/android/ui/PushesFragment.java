/*
 * Hosts the home content inside R.id.content as a child fragment, picking StreamsHostFragment in
 * tablet mode and PushesPhoneFragment otherwise. restoreContent hides the loading view and then
 * either adds fresh content or keeps the restored child. It replaces the restored child when that
 * child does not match the current mode, clearing the back stack first.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseFragment;
import com.cyvirix.android.util.Prefs;
import com.cyvirix.android.util.Settings;

public class PushesFragment extends BaseTabFragment {
    @Bind(R.id.loading) View mLoading;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override protected final void restoreContent(Bundle savedInstanceState) {
        mLoading.setVisibility(View.GONE);

        // On a fresh start the content is added and the "last_tab" preference is cleared.
        if (savedInstanceState == null) {
            replaceContent();
            Prefs.setString("last_tab", null);
        } else {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.content);
            // When the state is restored and no child is present, fresh content is added.
            if (fragment == null) {
                replaceContent();
            } else if (!Settings.isTabletMode() && fragment instanceof StreamsHostFragment) {
                clearBackStack();
                replaceContent();
            } else if (Settings.isTabletMode() && !(fragment instanceof StreamsHostFragment)) {
                clearBackStack();
                replaceContent();
            }
        }
    }

    private void replaceContent() {
        BaseFragment content;
        // The same mode check drives both the choice of child here and the mismatch tests in
        // restoreContent, so the two stay consistent.
        if (Settings.isTabletMode()) {
            content = new StreamsHostFragment();
        } else {
            content = new PushesPhoneFragment();
        }

        getChildFragmentManager().beginTransaction()
                .replace(R.id.content, content)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }
}
