/*
 * Hosts the Pro screen. It binds to the in-app billing service and shows a loading view while
 * billingService is null. Once it is set, it places either the status or the upgrade child
 * fragment in the content container. updateContent runs on each resume and on account-change
 * events. It picks the child from AccountUtil.isPro and replaces it only when the current child no
 * longer matches.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import base.BaseFragment;
import app.fragments.ProStatusFragment;
import app.fragments.ProUpgradeFragment;
import app.util.AccountUtil;

public class ProFragment extends BaseFragment {
    @Bind(R.id.loading) View mLoading;
    @Bind(R.id.content) View mContent;

    /**
     * While this is null, updateContent keeps the loading view up and onDestroy skips unbinding.
     */
    com.android.vending.billing.IInAppBillingService billingService;

    private final ServiceConnection serviceConnection = new ProServiceConnection(this);

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_parent, container, false);
        ButterKnife.bind(this, ret);
        return ret;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setting the package limits the bind to the store app's service; binding happens in
        // onActivityCreated because it needs the activity.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.cyvirix_pro);
        updateContent();
    }

    @Override public void onDestroy() {
        super.onDestroy();

        if (billingService != null) {
            getActivity().unbindService(serviceConnection);
        }
    }

    @SuppressWarnings("ConstantConditions")
    final void updateContent() {
        // Returns before touching the child manager, so no child fragment is added until the
        // service is connected.
        if (billingService == null) {
            mLoading.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
            return;
        }

        mLoading.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.content);

        // Example: with no child yet and isPro true, ProStatusFragment is added. If an account
        // change later makes isPro false while ProStatusFragment is shown, ProUpgradeFragment
        // replaces it. A child that already matches is left in place.
        if (fragment == null) {
            BaseFragment content;

            if (AccountUtil.isPro()) {
                content = new ProStatusFragment();
            } else {
                content = new ProUpgradeFragment();
            }

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content, content)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } else if (AccountUtil.isPro() && fragment instanceof ProUpgradeFragment) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content, new ProStatusFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } else if (!AccountUtil.isPro() && fragment instanceof ProStatusFragment) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content, new ProUpgradeFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    public void onEventMainThread(AccountUtil.AccountChangedEvent event) {
        updateContent();
    }
}
