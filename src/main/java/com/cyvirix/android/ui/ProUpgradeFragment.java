/*
 * Shows the subscription upgrade screen: a loader supplies purchase info as JSON, and the purchase
 * options appear only when that JSON has an "android_monthly" entry and no purchase is stored yet.
 * Tapping the monthly view goes through UpgradeClickListener, which is given this fragment, to
 * startUpgrade. startUpgrade launches the billing flow with request code 43, and onActivityResult
 * matches that code to store the purchase and request a sync. The views start in a loading state
 * and are swapped between loading and purchase options by the loader callbacks and the purchase
 * result.
 */
package com.cyvirix.android.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseFragment;
import com.cyvirix.android.util.ErrorReporter;
import com.cyvirix.android.util.Prefs;
import com.cyvirix.android.etc.SyncService;
import com.cyvirix.android.analytics.Analytics;
import com.cyvirix.android.analytics.AnalyticsEvent;

import org.json.JSONObject;

public class ProUpgradeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Ties the purchase launched in startUpgrade to its result in onActivityResult; both must use
     * the same value.
     */
    private static final int IN_APP_PURCHASE_REQUEST = 43;

    @Bind(R.id.loading) View mLoading;
    @Bind(R.id.inapp_purchase_root) ViewGroup mInAppPurchaseRoot;
    @Bind(R.id.monthly) View mMonthly;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pro_upgrade, container, false);
        ButterKnife.bind(this, v);

        // The translated terms label is wrapped in an anchor and then inserted into the details
        // string, so the label appears as a tappable link.
        String tos = String.format("<a href=\"https://www.company.example/tos\">%s</a>", getString(R.string.label_terms_of_service));

        TextView details = (TextView)v.findViewById(R.id.upgrade_details);
        // Without LinkMovementMethod the anchor from Html.fromHtml would render but not respond to
        // taps.
        details.setMovementMethod(LinkMovementMethod.getInstance());
        details.setText(Html.fromHtml(getString(R.string.desc_upgrade_details, tos)));

        return v;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreateView so that the bound views exist before
        // onLoadFinished can touch them.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        return new ProInfoLoader(this);
    }

    @Override @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        // A null or non-JSONObject result throws inside the try and is sent to ErrorReporter
        // instead of crashing.
        JSONObject inappInfo = (JSONObject)data;
        try {
            // Ensure android_monthly is defined.
            JSONObject inappMonthly = inappInfo.optJSONObject("android_monthly");
            // Without a monthly offer the method returns with the loading view still shown and the
            // purchase root hidden.
            if (inappMonthly == null) {
                return;
            }

            // Ensure we haven't already purchased inapp.
            String inappPurchaseData = Prefs.getString("inapp_purchase_data");
            // This key is written in onActivityResult after a successful purchase, so once it is
            // set the purchase options are never shown again.
            if (!TextUtils.isEmpty(inappPurchaseData)) {
                return;
            }

            // Update views
            mLoading.setVisibility(View.GONE);
            mInAppPurchaseRoot.setVisibility(View.VISIBLE);

            // Set up launchers.
            mMonthly.setOnClickListener(new UpgradeClickListener(ProUpgradeFragment.this));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Returns to the loading state; INVISIBLE keeps the purchase root's space in the layout,
     * unlike GONE.
     */
    @Override public void onLoaderReset(Loader loader) {
        mLoading.setVisibility(View.VISIBLE);
        mInAppPurchaseRoot.setVisibility(View.INVISIBLE);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null state means a fresh creation, so the screen is logged once and not again after
        // rotation or restore.
        if (savedInstanceState == null) {
            Analytics.logScreen("pro_upgrade");
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are left untouched.
        if (requestCode == IN_APP_PURCHASE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // After a purchase the loading view comes back, and the stored purchase data keeps
                // onLoadFinished from showing the options again.
                mInAppPurchaseRoot.setVisibility(View.INVISIBLE);
                mLoading.setVisibility(View.VISIBLE);

                String inappPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                Prefs.setString("inapp_purchase_data", inappPurchaseData);
                SyncService.syncRequested();
                Analytics.logEvent("finish_pro_upgrade");
            } else {
                // A cancelled or failed purchase restores the purchase options so the user can try
                // again.
                mLoading.setVisibility(View.GONE);
                mInAppPurchaseRoot.setVisibility(View.VISIBLE);
            }
        }
    }

    // Starts the subscription purchase flow for the given SKU.
    void startUpgrade(String sku) {
        try {
            // Requires the parent fragment to be a ProFragment; the call asks billing API version
            // 3 for a "subs" buy intent for the SKU.
            PendingIntent buyIntent = (PendingIntent)((ProFragment)getParentFragment()).billingService
                    .getBuyIntent(3, getActivity().getPackageName(), sku, "subs", null).getParcelable("BUY_INTENT");
            getActivity().startIntentSenderForResult(buyIntent.getIntentSender(), IN_APP_PURCHASE_REQUEST, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // A wrong parent type, a missing BUY_INTENT or a failed launch is rethrown unchecked,
            // so the analytics below run only after a successful launch.
            throw new RuntimeException(e);
        }
        // The event records the SKU under "type" with a value of 0.
        AnalyticsEvent event = Analytics.createEventWithValue("start_pro_upgrade", 0L);
        event.put("type", sku);
        Analytics.sendEvent(event);
    }
}
