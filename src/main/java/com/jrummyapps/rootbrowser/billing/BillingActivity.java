/*
 * Base activity that ties a BillingHelper's lifecycle to the activity's and turns the helper's
 * callbacks into app state. onCreate builds and connects the helper, onResume resumes it, and
 * onDestroy disconnects it, so the purchase methods work only between onCreate and onDestroy.
 * Product details arrive one at a time and are cached by SKU for getSkuDetails. Owned purchases
 * set an entitlement flag and post an event.
 */
package com.jrummyapps.rootbrowser.billing;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.rootbrowser.premium.BillingCallbacks;
import com.jrummyapps.rootbrowser.premium.Entitlements;
import com.jrummyapps.rootbrowser.premium.OwnedPurchasesEvent;

import shared.android.core.utils.EventBusUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BillingActivity extends RadiantAppCompatActivity implements
        BillingHelper.BillingHelperListener,
        BillingCallbacks {

  private static final String TAG = "BillingActivity";
  /**
   * Filled only by onProductDetailsLoaded, so a product whose details have not arrived yet gives
   * null from getSkuDetails.
   */
  private final Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
  private BillingHelper mBillingProcessorHelper;

  private void debugLog(String message) {
  }

  private String getPremiumProductId() {
    return ProductIds.premiumProductId();
  }

  private String getRemoveAdsProductId() {
    return ProductIds.removeAdsProductId();
  }

  @Override
  @Nullable
  public SkuDetails getSkuDetails(@Nullable String productId) {
    if (TextUtils.isEmpty(productId)) {
      debugLog("getSkuDetails: ERROR: missing product id");
      return null;
    }

    return mSkuDetailsMap.get(productId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The activity is passed as both context and listener, so the helper's callbacks land in the
    // methods of this class.
    mBillingProcessorHelper = new BillingHelper(this, this);
    mBillingProcessorHelper.connect(autoValidateOwnedProducts());
  }

  @Override
  protected void onDestroy() {
    // The field is nulled after disconnecting, so resume and purchase calls must not happen after
    // onDestroy.
    mBillingProcessorHelper.disconnect();
    mBillingProcessorHelper = null;
    super.onDestroy();
  }

  @Override
  public void onOwnedPurchasesLoaded(@NonNull List<Purchase> purchases, boolean validated) {
    // An empty or unvalidated list changes nothing and posts no event.
    if (!purchases.isEmpty() && validated) {

      // Sorts the caller's list in place, newest first: with purchase times 100 and 200, the
      // purchase made at 200 ends up at index 0.
      Collections.sort(purchases,
                       (purchase1, purchase2) -> Long.compare(purchase2.getPurchaseTime(),
                                                              purchase1.getPurchaseTime()));
      // Only the first SKU of the newest purchase decides the entitlement, so if both products are
      // owned, only the one bought last is granted.
      final String sku = purchases.get(0).getSkus().get(0);
      debugLog("onOwnedPurchasesLoaded: purchased: " + sku);

      if (getPremiumProductId().equals(sku)) {
        debugLog("onOwnedPurchasesLoaded: purchased: premium");
        Entitlements.setPremium(true);

      } else if (getRemoveAdsProductId().equals(sku)) {
        debugLog("onOwnedPurchasesLoaded: purchased: ad-free");
        Entitlements.setAdFree(true);
      }
      // Posted for every validated non-empty list, even when the SKU matches neither product id.
      EventBusUtils.post(new OwnedPurchasesEvent());
    }
  }

  @Override
  public void onProductDetailsLoaded(@NonNull SkuDetails skuDetails) {
    String sku = skuDetails.getSku();
    debugLog("onProductDetailsLoaded for: " + sku);
    // A repeated SKU replaces its earlier details.
    mSkuDetailsMap.put(sku, skuDetails);
  }

  @Override
  public abstract void onPurchaseError(int errorCode, boolean flag);

  @Override
  public abstract void onPurchaseLost();

  @Override
  public abstract void onPurchaseRestored();

  @Override
  protected void onResume() {
    super.onResume();
    mBillingProcessorHelper.resume();
  }

  public void purchasePremiumVersion() {
    debugLog("purchasePremiumVersion");
    mBillingProcessorHelper.purchase(getPremiumProductId(), false);
  }

  public void purchaseRemoveAdsVersion() {
    debugLog("purchaseRemoveAdsVersion");
    mBillingProcessorHelper.purchase(getRemoveAdsProductId(), true);
  }

  /**
   * Read once, in onCreate, and passed to connect.
   */
  protected abstract boolean autoValidateOwnedProducts();

}
