/*
 * Gives an Activity one BillingManager for its lifetime and turns owned-purchase callbacks into
 * premium or ad-free flags in PremiumState. onCreate builds the manager and passes it the
 * subclass's shouldValidateOwned choice. onResume asks the manager to reconnect, and onDestroy
 * releases it. When a fresh, non-empty purchase list arrives, the newest purchase decides which
 * flag is set, and a PremiumChangedEvent is posted on the default EventBus. Product details loaded
 * by the manager are cached by product id.
 */
package app.billing2;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import app.delegate.BaseAppCompatActivity;
import org.greenrobot.eventbus.EventBus;
import premium.PremiumChangedEvent;
import premium.PremiumState;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base Activity that provides purchase features
 */
public abstract class BasePurchaseActivity extends BaseAppCompatActivity
        implements BillingManager.BillingListener {

    /**
     * Keyed by product id; a later details object for the same id replaces the earlier one.
     */
    private final Map<String, ProductDetails> productDetailsById = new HashMap<>();

    private void log(String msg) {
        // Logging disabled
    }

    private String getPremiumProductId() {
        return ProductIds.getPremiumProductId();
    }

    private String getRemoveAdsProductId() {
        return ProductIds.getRemoveAdsProductId();
    }

    /**
     * Read once in onCreate; returning true makes BillingManager compare owned products with
     * PremiumState and clear or restore flags that differ.
     */
    protected abstract boolean shouldValidateOwned();

    private BillingManager billingManager;

    // Sorts newest purchase first
    private static int comparePurchaseTime(Purchase a, Purchase b) {
        // The arguments are swapped so that later times come first: times 100 and 200 give
        // Long.compare(200, 100) > 0, which places the purchase at 200 ahead.
        return Long.compare(b.getPurchaseTime(), a.getPurchaseTime());
    }

    public void purchasePremium() {
        log("purchasePremiumVersion");
        billingManager.purchaseProduct(getPremiumProductId());
    }

    public void purchaseRemoveAds() {
        log("purchaseRemoveAdsVersion");
        billingManager.purchaseProduct(getRemoveAdsProductId());
    }

    @Override
    public void onOwnedPurchasesLoaded(@NonNull List<? extends Purchase> purchases, boolean purchasesFresh) {
        // Stale or empty lists change nothing, and this method only ever sets flags, never clears
        // them.
        if (!purchases.isEmpty() && purchasesFresh) {
            Collections.sort(purchases, (p1, p2) -> comparePurchaseTime(p1, p2));
            Purchase purchase = purchases.get(0);
            List<String> products = purchase.getProducts();
            // Only the first product of the newest purchase is checked; older purchases and any
            // further products are ignored.
            String purchasedId = products.get(0);

            log("onOwnedPurchasesLoaded: purchased: " + purchasedId);

            if (getPremiumProductId().equals(purchasedId)) {
                log("onOwnedPurchasesLoaded: purchased: premium");
                PremiumState.setPremiumUser(true);
            } else if (getRemoveAdsProductId().equals(purchasedId)) {
                log("onOwnedPurchasesLoaded: purchased: ad-free");
                PremiumState.setAdFree(true);
            }

            // Posted even when the id matched neither product, so subscribers can receive it with
            // no flag changed.
            EventBus.getDefault().post(new PremiumChangedEvent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingManager = new BillingManager(this, this);
        billingManager.setOwnedCheckEnabled(shouldValidateOwned());
    }

    @Override
    protected void onDestroy() {
        billingManager.release();
        billingManager = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        billingManager.onResume();
    }

    @Override
    public void onProductDetailsLoaded(@NonNull ProductDetails productDetails) {
        String productSku = productDetails.getProductId();
        log("onProductDetailsLoaded for: " + productSku);
        productDetailsById.put(productSku, productDetails);
    }
}
