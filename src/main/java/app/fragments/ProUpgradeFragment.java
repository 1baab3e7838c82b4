/*
 * Shows the two subscription plans and starts a purchase. After the activity is created, it asks
 * the parent ProUpgradeFragment2's billing client for monthly and yearly product details. The
 * static callback posts a PlanSelectedEvent only when the query succeeded, both products came back
 * and no purchase data is stored. Handlers for events posted through Events then reveal the plans
 * and wire the buttons. A click launches the billing flow behind a loading view, and purchase
 * events from the parent switch between loading and content.
 */
package app.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.analytics.Analytics;
import app.analytics.Event;
import app.util.AccountUtil;
import app.util.BaseEvent;
import app.util.Events;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.cyvirix.android.R;

import java.util.ArrayList;
import java.util.List;

public class ProUpgradeFragment extends app.base.BaseFragment {
    private View loadingView;
    private ViewGroup rootView;
    private View monthlyButton;
    private View yearlyButton;

    /**
     * Static entry point for the product-details callback. It holds no fragment reference, so
     * results reach the fragment only through the posted event.
     */
    public static void onProductDetailsResponse(BillingResult result, List<ProductDetails> detailsList) {
        processPurchases(result, detailsList);
    }

    /**
     * Static bridge that lets a plan click listener reach the private onPlanClick.
     */
    public static void forwardPlanClick(ProUpgradeFragment fragment, ProductDetails details, View view) {
        fragment.onPlanClick(details, view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracked only when there is no saved state, so a recreation does not count a second
        // screen view.
        if (bundle == null) {
            Analytics.trackScreen("pro_upgrade");
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The parent must be a ProUpgradeFragment2; its billingClient runs this query and, later,
        // the purchase.
        ProUpgradeFragment2 fragment = (ProUpgradeFragment2) getParentFragment();
        List<QueryProductDetailsParams.Product> ps = new ArrayList<>();
        // Both products are requested in one query as subscriptions. These ids must match the ones
        // checked in processPurchases.
        ps.add(QueryProductDetailsParams.Product.newBuilder().setProductId("android_monthly").setProductType("subs").build());
        ps.add(QueryProductDetailsParams.Product.newBuilder().setProductId("android_yearly").setProductType("subs").build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(ps).build();
        fragment.billingClient.queryProductDetailsAsync(params, (billingResult, list) -> ProUpgradeFragment.onProductDetailsResponse(billingResult, list));
    }

    private static void processPurchases(BillingResult result, List<ProductDetails> detailsList) {
        // Only response code 0 continues. Any other code, or a null list, returns without posting,
        // so the plan buttons get no listeners.
        if (result.getResponseCode() != 0) {
            return;
        }
        if (detailsList == null) {
            return;
        }
        ProductDetails monthlyDetails = null;
        ProductDetails yearlyDetails = null;
        // Ids other than the two plans are ignored. If an id appears twice, the later entry wins.
        for (ProductDetails details : detailsList) {
            String productId = details.getProductId();
            if (productId.equals("android_monthly")) {
                monthlyDetails = details;
            } else if (productId.equals("android_yearly")) {
                yearlyDetails = details;
            }
        }
        // Both plans must be present. For example, a reply with only android_monthly posts
        // nothing.
        if (monthlyDetails != null && yearlyDetails != null) {
            String purchaseData = AccountUtil.UserSettings.getString("inapp_purchase_data");
            // The event is withheld while stored purchase data is non-empty.
            if (TextUtils.isEmpty(purchaseData)) {
                Events.post(new PlanSelectedEvent(monthlyDetails, yearlyDetails));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pro_upgrade, parent, false);
        this.loadingView = rootView.findViewById(R.id.loading);
        this.rootView = (ViewGroup) rootView.findViewById(R.id.inapp_purchase_root);
        this.monthlyButton = rootView.findViewById(R.id.monthly);
        this.yearlyButton = rootView.findViewById(R.id.yearly);
        String tosLabel = getString(R.string.label_terms_of_service);
        // The terms label is wrapped in a link and inserted into the details string, which is
        // parsed as HTML. LinkMovementMethod makes that link respond to taps.
        String tosHtml = String.format("<a href=\"https://www.app.example/tos\">%s</a>", tosLabel);
        TextView upgradeDetails = (TextView) rootView.findViewById(R.id.upgrade_details);
        upgradeDetails.setMovementMethod(LinkMovementMethod.getInstance());
        upgradeDetails.setText(Html.fromHtml(getString(R.string.desc_upgrade_details, tosHtml)));
        if (Build.VERSION.SDK_INT > 28) {
            rootView.findViewById(R.id.row_copypaste).setVisibility(View.GONE);
        }
        return rootView;
    }

    private void onMonthlyClick(ProductDetails monthly, View view) {
        launchBillingFlow(monthly);
    }

    /**
     * Hides the plans (INVISIBLE keeps their layout space) and shows the loading view before
     * launching. A PurchaseFailedEvent from the parent swaps them back.
     */
    private void launchBillingFlow(ProductDetails details) {
        ProUpgradeFragment2 fragment = (ProUpgradeFragment2) getParentFragment();

        rootView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // Uses the first subscription offer's token, so the product must carry at least one offer.
        String offerToken = details.getSubscriptionOfferDetails().get(0).getOfferToken();
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).setOfferToken(offerToken).build();
        productDetailsParamsList.add(productDetailsParams);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        BillingResult billingResult = fragment.billingClient.launchBillingFlow(this.requireActivity(), billingFlowParams);

        // The launch result picks the analytics event. Code 0 queues start_pro_upgrade with the
        // product id; any other code queues start_pro_upgrade_error with the code and debug
        // message as well.
        if (billingResult.getResponseCode() == 0) {
            Event event = Analytics.newEvent("start_pro_upgrade");
            event.putString("type", details.getProductId());
            Analytics.enqueue(event);
        } else {
            Event event = Analytics.newEvent("start_pro_upgrade_error");
            event.putString("type", details.getProductId());
            event.putInt("code", billingResult.getResponseCode());
            event.putString("message", billingResult.getDebugMessage());
            Analytics.enqueue(event);
        }
    }

    private void onPlanClick(ProductDetails details, View view) {
        launchBillingFlow(details);
    }

    /**
     * Reveals the plans and binds both buttons to the products in this event. A later event binds
     * them again.
     */
    public void onEventMainThread(PlanSelectedEvent event) {
        this.loadingView.setVisibility(View.GONE);
        this.rootView.setVisibility(View.VISIBLE);
        ProductDetails monthlyDetails = event.monthly;
        ProUpgradeFragment fragment = this;
        // Each product is held in a local, so every listener keeps the product from this event.
        monthlyButton.setOnClickListener((view) -> fragment.onMonthlyClick(monthlyDetails, view));
        ProductDetails yearlyDetails = event.yearly;
        yearlyButton.setOnClickListener(new PurchaseClickListener(this, yearlyDetails));
    }

    public void onEventMainThread(ProUpgradeFragment2.PurchaseFailedEvent event) {
        // Calls Events.unregisterClass for the failure event class, then hides loading and shows
        // the plans again so another plan can be tried.
        Events.unregisterClass(ProUpgradeFragment2.PurchaseFailedEvent.class);
        this.loadingView.setVisibility(View.GONE);
        View rootView = this.rootView;
        int i = 3 << 0;
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * On success the plans stay hidden behind the loading view; nothing in this fragment brings
     * them back.
     */
    public void onEventMainThread(ProUpgradeFragment2.PurchaseSuccessEvent event) {
        this.rootView.setVisibility(View.INVISIBLE);
        this.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Carries both product details from the static billing callback to the fragment's main-thread
     * handler.
     */
    private static final class PlanSelectedEvent extends BaseEvent {
        public final ProductDetails monthly;
        public final ProductDetails yearly;

        public PlanSelectedEvent(ProductDetails monthly, ProductDetails yearly) {
            this.monthly = monthly;
            this.yearly = yearly;
        }
    }
}
