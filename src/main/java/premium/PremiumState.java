/*
 * Reads and writes the paid flags and the owned product list through the default preference store,
 * one key each. Owned IDs are saved as one comma-joined string and read back by filtering it
 * against a product list, so the in-app and subscription getters share one stored value.
 */
package premium;

import android.text.TextUtils;

import app.billing2.ProductIds;
import prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's paid state, kept in the default preferences: premium, ad-free and the product IDs
 * that billing last reported as owned.
 */
public final class PremiumState {

  private static final String KEY_PREMIUM = "premium_user";
  private static final String KEY_AD_FREE = "ad_free_user";
  private static final String KEY_OWNED_SKUS = "owned_skus";

  private PremiumState() {
  }

  public static boolean isPremiumUser() {
    return PreferenceStore.getInstance().getBoolean(KEY_PREMIUM, false);
  }

  public static void setPremiumUser(boolean premium) {
    PreferenceStore.getInstance().putBoolean(KEY_PREMIUM, premium);
  }

  public static boolean isAdFree() {
    return PreferenceStore.getInstance().getBoolean(KEY_AD_FREE, false);
  }

  public static void setAdFree(boolean adFree) {
    PreferenceStore.getInstance().putBoolean(KEY_AD_FREE, adFree);
  }

  /** Ads show only to users who bought neither premium nor ad removal. */
  public static boolean isAdsEnabled() {
    return !isPremiumUser() && !isAdFree();
  }

  public static void setOwnedSkus(List<String> skus) {
    // An ID that contains a comma would be split into two when read back.
    PreferenceStore.getInstance().putString(KEY_OWNED_SKUS, TextUtils.join(",", skus));
  }

  /** The owned one-time products. */
  public static List<String> getInAppPurchases() {
    return ownedAmong(ProductIds.getSyraRaProductIds());
  }

  /** The owned subscriptions. */
  public static List<String> getSubscriptions() {
    return ownedAmong(ProductIds.getSubscriptionProductIds());
  }

  private static List<String> ownedAmong(List<String> productIds) {
    List<String> owned = new ArrayList<>(Arrays.asList(
        TextUtils.split(PreferenceStore.getInstance().getString(KEY_OWNED_SKUS, ""), ",")));
    // Keeps the stored IDs that are in the given list, in stored order: stored "a,b,c" against [b,
    // c, d] gives [b, c].
    owned.retainAll(productIds);
    return owned;
  }
}
