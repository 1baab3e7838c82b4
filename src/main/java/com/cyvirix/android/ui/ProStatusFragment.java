/*
 * Shows the user's Pro status. The screen is tracked on first creation and the layout's loading
 * view is hidden at once. The cancel button asks for confirmation before a downgrade, and
 * DowngradeConfirmCallback receives this fragment to act on the answer.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvirix.android.R;
import com.cyvirix.android.analytics.Analytics;
import com.cyvirix.android.base.BaseFragment;

public class ProStatusFragment extends BaseFragment {
    @Bind(R.id.pro_status_holder) ViewGroup mHolder;
    @Bind(R.id.loading) View mLoading;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Analytics.trackScreen("pro_status");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_pro_status, container, false);
        ButterKnife.bind(this, ret);
        mLoading.setVisibility(View.GONE);
        return ret;
    }

    /**
     * Passes the activity and the downgrade label to SettingsFragment.showConfirmation; what
     * happens after confirmation is up to the callback.
     */
    @OnClick(R.id.cancel) protected void onCancelClicked() {
        SettingsFragment.showConfirmation(getActivity(), R.string.label_downgrade, new DowngradeConfirmCallback(this));
    }
}
