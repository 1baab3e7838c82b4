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
import app.billing.BillingSetupListener;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.BaseEvent;
import app.util.Events;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.cyvirix.android.R;

import java.util.List;

/**
 * Hosts the Pro screen. It shows loading until billing is ready, then ProStatusFragment or
 * ProUpgradeFragment according to AccountUtil.isPro, and reports purchase outcomes as events.
 */
public class ProUpgradeFragment2 extends BaseFragment implements l0.e_2 {
    BillingClient billingClient;
    private View contentView;
    private View loadingView;

    public static final class BillingReadyEvent extends BaseEvent {
    }

    public static final class PurchaseFailedEvent extends BaseEvent {
    }

    public static final class PurchaseSuccessEvent extends BaseEvent {
        public final String sku;
        public final String token;

        public PurchaseSuccessEvent(String sku, String token) {
            this.sku = sku;
            this.token = token;
        }
    }

    /**
     * Until the billing client is ready, only the loading view shows. After that, the child is
     * added if absent, or replaced only when it no longer matches the Pro state, so repeated calls
     * leave a matching child alone.
     */
    private void showUpgradeContent() {
        if (!this.billingClient.isReady()) {
            this.loadingView.setVisibility(0);
            this.contentView.setVisibility(8);
            return;
        }
        this.loadingView.setVisibility(8);
        this.contentView.setVisibility(0);
        Fragment fragment = z().e(R.id.content);
        if (fragment == null) {
            z().b().p(R.id.content, AccountUtil.isPro() ? new ProStatusFragment() : new ProUpgradeFragment()).s(4097).h();
        } else if (AccountUtil.isPro() && (fragment instanceof ProUpgradeFragment)) {
            z().b().p(R.id.content, new ProStatusFragment()).s(4097).h();
        } else if (!AccountUtil.isPro() && (fragment instanceof ProStatusFragment)) {
            z().b().p(R.id.content, new ProUpgradeFragment()).s(4097).h();
        }
    }

    @Override
    public void L0() {
        super.L0();
        t().setTitle(R.string.cyvirix_pro);
        Window window = t().getWindow();
        // Light status bar icons are set only on API 23 and above, and only when the
        // light_system_bars resource is true.
        if (Build.VERSION.SDK_INT >= 23 && O().getBoolean(R.bool.light_system_bars)) {
            AndroidUtils.setLightStatusBar(window);
        }
        window.setStatusBarColor(O().getColor(R.color.window_background));
        showUpgradeContent();
    }

    @Override
    public void g(BillingResult billingResult, List<Purchase> list) {
        // Response code 0 means OK; any other code, or a null list, is a failure. Code 1, user
        // cancellation, is still reported as a failure but is not sent to analytics.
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
            // Reports success for the first purchase whose c() is 1, using b().get(0) and d(). If
            // no purchase matches, failure is reported.
            for (Purchase purchase : list) {
                if (purchase.c() == 1) {
                    Events.post(new PurchaseSuccessEvent(purchase.b().get(0), purchase.d()));
                    return;
                }
            }
            Events.dispatch(new PurchaseFailedEvent());
        }
    }

    @Override
    public void k0(Bundle bundle) {
        super.k0(bundle);
        this.billingClient = BillingClient.newBuilder(t()).b().setListener(this).build();
        // A successful setup (code 0) posts readiness, and the handler below checks h0() before
        // updating the screen.
        this.billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Events.post(new BillingReadyEvent());
            }

            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    Events.post(new BillingReadyEvent());
                }
            }
        });
    }

    public void onEventMainThread(BillingReadyEvent billingReadyEvent) {
        if (h0()) {
            showUpgradeContent();
        }
    }

    /**
     * An account change can flip the Pro state, and showUpgradeContent turns that into a child
     * swap.
     */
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
    public void v0() {
        super.v0();
        // Pairs with the connection started in k0.
        this.billingClient.endConnection();
    }
}
