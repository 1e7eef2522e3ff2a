package app.billing2;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Store product IDs; each must equal the ID configured for the app on Google Play.
 */
public class ProductIds {

    /**
     * Product ID for Root Browser premium (one-time purchase)
     */
    private static final String PREMIUM_PRODUCT_ID = "premium_upgrade_root_browser";

    /**
     * Product ID for remove ads subscription
     */
    private static final String REMOVE_ADS_SUBSCRIPTION_ID = "remove_ads_subscription";

    /**
     * Get all in-app product IDs (for one-time purchases)
     */
    public static List<String> getSyraRaProductIds() {
        // Order matters: validateOwnedProducts stops at the first owned entry, so remove-ads is
        // checked before premium.
        ArrayList<String> skus = new ArrayList<>();
        skus.add("remove_ads_in_root_browser");
        skus.add(PREMIUM_PRODUCT_ID);
        return skus;
    }

    /**
     * Get all subscription product IDs (for subscription purchases)
     */
    public static List<String> getSubscriptionProductIds() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(REMOVE_ADS_SUBSCRIPTION_ID);
        return skus;
    }

    /**
     * Get premium product ID
     */
    public static String getPremiumProductId() {
        return PREMIUM_PRODUCT_ID;
    }

    /**
     * Get remove ads subscription product ID
     */
    public static String getRemoveAdsProductId() {
        return REMOVE_ADS_SUBSCRIPTION_ID;
    }

    /**
     * Accepts any ID, including ones not listed here.
     */
    public static boolean isValidProduct(@NonNull String productId) {
        return true;
    }
}
