/*
 * Hosts the pro purchase screen. A loading view stays up until the Play BillingClient is ready;
 * after that, R.id.content holds ProStatusFragment for pro accounts and ProUpgradeFragment
 * otherwise. The client is built and connected in onActivityCreated, with this fragment as its
 * purchase listener, and is closed in onDestroy. Only showUpgradeContent chooses the child, and it
 * runs on resume, on BillingReadyEvent and on AccountChangedEvent, so a change of pro status swaps
 * the child in place. Purchase results become PurchaseSuccessEvent or PurchaseFailedEvent.
 */
package app.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.analytics.Event;
import app.base.BaseFragment;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.BaseEvent;
import app.util.Events;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cyvirix.android.R;

import java.util.List;

public class ProUpgradeFragment2 extends BaseFragment implements PurchasesUpdatedListener {
    BillingClient billingClient;
    private View contentView;
    private View loadingView;

    public static final class BillingReadyEvent extends BaseEvent {
    }

    public static final class PurchaseFailedEvent extends BaseEvent {
    }

    /**
     * sku is the purchase's first product id and token its purchase token, both taken in
     * onPurchasesUpdated.
     */
    public static final class PurchaseSuccessEvent extends BaseEvent {
        public final String sku;
        public final String token;

        public PurchaseSuccessEvent(String sku, String token) {
            this.sku = sku;
            this.token = token;
        }
    }

    private void showUpgradeContent() {
        // Until the client is ready, only the loading view shows and the child fragment is left
        // untouched.
        if (!this.billingClient.isReady()) {
            this.loadingView.setVisibility(0);
            this.contentView.setVisibility(8);
            return;
        }
        this.loadingView.setVisibility(8);
        this.contentView.setVisibility(0);
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.content);
        // With no child yet, the one matching isPro() is added. Otherwise a replacement happens
        // only on a mismatch, such as isPro() turning true while ProUpgradeFragment is shown, so a
        // child that already matches is not recreated on every resume.
        if (fragment == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.content, AccountUtil.isPro() ? new ProStatusFragment() : new ProUpgradeFragment()).setTransition(4097).commit();
        } else if (AccountUtil.isPro() && (fragment instanceof ProUpgradeFragment)) {
            getChildFragmentManager().beginTransaction().replace(R.id.content, new ProStatusFragment()).setTransition(4097).commit();
        } else if (!AccountUtil.isPro() && (fragment instanceof ProStatusFragment)) {
            getChildFragmentManager().beginTransaction().replace(R.id.content, new ProUpgradeFragment()).setTransition(4097).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.cyvirix_pro);
        Window window = requireActivity().getWindow();
        // setLightStatusBar is applied only on API 23 and newer and only when the
        // light_system_bars resource is true.
        if (Build.VERSION.SDK_INT >= 23 && getResources().getBoolean(R.bool.light_system_bars)) {
            AndroidUtils.setLightStatusBar(window);
        }
        window.setStatusBarColor(getResources().getColor(R.color.window_background));
        showUpgradeContent();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Code 1 (USER_CANCELED) reports failure without analytics. Any other non-zero code, or
        // code 0 with a null list, also sends a pro_upgrade_failed event with the code and debug
        // message; for example, code 0 with a null list logs code 0.
        if (billingResult.getResponseCode() != 0 || list == null) {
            if (billingResult.getResponseCode() == 1) {
                Events.dispatch(new PurchaseFailedEvent());
            } else {
                Events.dispatch(new PurchaseFailedEvent());
                Event event = Analytics.newEvent("pro_upgrade_failed");
                event.putInt("code", billingResult.getResponseCode());
                event.putString("message", billingResult.getDebugMessage());
                event.send();
            }
        } else {
            // Reports success for the first purchase whose getPurchaseState() is 1 (PURCHASED), using its first product and token. If
            // no purchase matches, failure is reported.
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == 1) {
                    Events.post(new PurchaseSuccessEvent(purchase.getProducts().get(0), purchase.getPurchaseToken()));
                    return;
                }
            }
            Events.dispatch(new PurchaseFailedEvent());
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.billingClient = BillingClient.newBuilder(requireActivity()).enablePendingPurchases().setListener(this).build();
        // A successful setup (code 0) posts readiness, and the handler below checks isAdded() before
        // updating the screen.
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Events.post(new BillingReadyEvent());
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    Events.post(new BillingReadyEvent());
                }
            }
        });
    }

    public void onEventMainThread(BillingReadyEvent billingReadyEvent) {
        if (isAdded()) {
            showUpgradeContent();
        }
    }

    public void onEventMainThread(AccountUtil.AccountChangedEvent accountChangedEvent) {
        showUpgradeContent();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_parent, viewGroup, false);
        this.loadingView = inflate.findViewById(R.id.loading);
        this.contentView = inflate.findViewById(R.id.content);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the connection started in onActivityCreated.
        this.billingClient.endConnection();
    }
}
