/*
 * Wraps a BillingClientHelper for one Activity, relays its callbacks to a BillingListener and
 * keeps PremiumState's owned products in step. Purchase updates are filtered to completed
 * purchases and their product ids are stored. The listener is then notified and, if the owned
 * check is on, PremiumState flags are reconciled and lost or restored events are fired. Product
 * details are queried for the in-app and subscription id lists and forwarded one product at a
 * time. After release the activity and listener are detached, so purchase updates, detail queries
 * and purchase launches are dropped, while billingClient itself stays set.
 */
package app.billing2;

import playbilling.BillingClientHelper;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import premium.PremiumState;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements BillingClientHelper.BillingClientListener {

    private Activity activity;
    private BillingListener listener;
    private BillingClientHelper billingClient;
    /**
     * False until setOwnedCheckEnabled is called; while false, handlePurchases never touches the
     * premium or ad-free flags.
     */
    private boolean ownedCheckEnabled;

    private void log(String msg) {
    }

    public BillingManager(@NonNull Activity activity, @NonNull BillingListener listener) {
        this.activity = activity;
        this.listener = listener;

        String base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // The helper gets the application context, while the activity itself is kept because it is
        // passed to launchPurchaseFlow.
        this.billingClient = new BillingClientHelper(activity.getApplicationContext(), base64Key, this);
    }

    @Override
    public void onPurchasesUpdated(
            @NonNull List<? extends Purchase> purchasesList, boolean purchasesFresh) {

        // A finishing or released activity drops the update, so PremiumState is not rewritten
        // after teardown.
        if (billingClient != null && activity != null && !activity.isFinishing()) {
            handlePurchases(purchasesList, purchasesFresh);
        }
    }

    public void release() {
        if (billingClient != null) billingClient.endConnection();
        if (activity != null) this.activity = null;
        this.listener = null;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        // Only a failed setup is reported; Play's code 1 means the user canceled.
        if (listener != null && responseCode != BillingClient.BillingResponseCode.OK) {
            listener.onBillingStatus(responseCode, BillingClient.BillingResponseCode.USER_CANCELED == responseCode);
        }
    }

    @Override
    public void onBillingDisconnected() {
        if (listener != null) {
            listener.onBillingStatus(12, false);
        }
    }

    @Override
    public void queryProductDetails() {
        if (billingClient != null && activity != null && !activity.isFinishing()) {
            BillingManager self = this;
            // Each id list is queried with its own product type, and both results go through
            // handleProductDetails.
            billingClient.queryProductDetails(BillingClient.ProductType.INAPP,
                    ProductIds.getSyraRaProductIds(),
                    (result, details) -> self.handleProductDetails(result, details));
            billingClient.queryProductDetails(BillingClient.ProductType.SUBS,
                    ProductIds.getSubscriptionProductIds(),
                    (result, details) -> self.handleProductDetails(result, details));
        }
    }

    private void handleProductDetails(@NonNull BillingResult result, @Nullable List<ProductDetails> details) {
        int responseCode = result.getResponseCode();
        // A failed query only logs, and a null list or a missing listener delivers nothing;
        // otherwise each product is handed to the listener separately.
        if (responseCode == 0) {
            if (details != null && listener != null) {
                for (ProductDetails productDetails : details) {
                    log("onInAppPurchaseDetailLoaded");
                    listener.onProductDetailsLoaded(productDetails);
                }
            }
        } else {
            log("Query product details finished with error: " + responseCode);
        }
    }

    public void onResume() {
        reconnectIfDisconnected();
    }

    private void reconnectIfDisconnected() {
        // Other connection states leave the client as it is, so this can run on every resume.
        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.startConnection();
        }
    }

    public void setOwnedCheckEnabled(boolean ownedCheckEnabled) {
        this.ownedCheckEnabled = ownedCheckEnabled;
    }

    public interface BillingListener {
        void onOwnedPurchasesLoaded(@NonNull List<? extends Purchase> purchases, boolean purchasesFresh);

        void onProductDetailsLoaded(@NonNull ProductDetails productDetails);

        void onBillingStatus(int billingResponse, boolean canceled);

        void onPurchasesLost();

        void onPurchasesRestored();
    }

    public void purchaseProduct(@NonNull String productId) {
        if (billingClient != null && activity != null) {
            // In any other state the request is dropped silently, with no listener callback.
            if (billingClient.getConnectionState() > -1) {
                log("purchaseProduct: " + productId);
                billingClient.launchPurchaseFlow(activity, productId);
            }
        }
    }

    private void handlePurchases(@NonNull List<? extends Purchase> allPurchases, boolean purchasesFresh) {
        // The listener receives this new filtered list, so a listener that sorts it does not
        // reorder the caller's list.
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : allPurchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchases.add(purchase);
            }
        }

        List<String> skus = new ArrayList<>();
        for (Purchase purchase : purchases) {
            skus.addAll(purchase.getProducts());
        }

        // Every product of every completed purchase is stored, repeats included; with no completed
        // purchases an empty list is still passed.
        PremiumState.setOwnedSkus(skus);

        if (listener != null) {
            log("onOwnedPurchasesLoaded");
            // Runs before validation, so any flags the listener writes to PremiumState are written
            // before validateOwnedProducts reads them.
            listener.onOwnedPurchasesLoaded(purchases, purchasesFresh);
        }

        if (ownedCheckEnabled) {
            validateOwnedProducts(skus);
        }
    }

    /**
     * Compares what the product id lists show as owned with the flags in PremiumState and changes
     * only the flags that differ.
     */
    private void validateOwnedProducts(List<String> ownedSkus) {
        log("validateOwnedProducts");

        boolean hasPremium = PremiumState.isPremiumUser();
        boolean hasAdFree = PremiumState.isAdFree();

        boolean premiumPurchased = false;
        boolean adFreePurchased = false;

        // Only the first owned in-app product is considered
        for (String sku : ProductIds.getSyraRaProductIds()) {
            if (ownedSkus.contains(sku)) {
                // Any matching id other than the premium id counts as ad-free.
                if (!ProductIds.getPremiumProductId().equals(sku)) {
                    adFreePurchased = true;
                } else {
                    premiumPurchased = true;
                }
                break;
            }
        }

        // Check for subscription product
        for (String sku : ProductIds.getSubscriptionProductIds()) {
            if (ownedSkus.contains(sku)) {
                if (!ProductIds.getPremiumProductId().equals(sku)) {
                    adFreePurchased = true;
                } else {
                    premiumPurchased = true;
                }
                break;
            }
        }

        // Example: owned ids ["remove_ads_subscription"] with premium set and ad-free unset give
        // premiumPurchased false and adFreePurchased true, so premium is cleared, ad-free is set
        // and both flags below become true.
        boolean purchaseLost = false;
        boolean purchaseRestored = false;

        // Handle premium status
        if (!premiumPurchased) {
            if (hasPremium) {
                log("validateOwnedProducts: premium lost");
                PremiumState.setPremiumUser(false);
                purchaseLost = true;
            }
        } else {
            if (!hasPremium) {
                log("validateOwnedProducts: premium restored");
                PremiumState.setPremiumUser(true);
                purchaseRestored = true;
            }
        }

        // Handle ad-free status
        if (!adFreePurchased) {
            if (hasAdFree) {
                log("validateOwnedProducts: ad-free lost");
                PremiumState.setAdFree(false);
                purchaseLost = true;
            }
        } else {
            if (!hasAdFree) {
                log("validateOwnedProducts: ad-free restored");
                PremiumState.setAdFree(true);
                purchaseRestored = true;
            }
        }

        // Lost is reported before restored, each at most once per call even when both products
        // changed.
        if (purchaseLost && listener != null) listener.onPurchasesLost();
        if (purchaseRestored && listener != null) listener.onPurchasesRestored();
    }
}
