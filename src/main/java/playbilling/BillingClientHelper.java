/*
 * Connects a Play Billing client and feeds its events to one listener. Once setup succeeds, the
 * listener is asked to query product details and the owned purchases are loaded. Each successful
 * purchase flow reloads them with the fresh flag set. Details returned by queryProductDetails are
 * cached by product ID, and launchPurchaseFlow works only from that cache, so details must be
 * queried first.
 */
package playbilling;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps Play Billing's client: connects, reports the owned purchases (one-time and subscriptions
 * together) and launches purchase flows for products whose details were queried.
 */
public class BillingClientHelper implements BillingClientStateListener, PurchasesUpdatedListener {

  /**
   * Receives the connection's state and every owned-purchases list. A list is fresh when a purchase
   * flow just ended in a purchase.
   */
  public interface BillingClientListener {
    void onPurchasesUpdated(@NonNull List<? extends Purchase> purchases, boolean purchasesFresh);

    void onBillingSetupFinished(int responseCode);

    void onBillingDisconnected();

    /** Asks the listener to query the products it sells, once connected. */
    void queryProductDetails();
  }

  private final BillingClient billingClient;
  private final BillingClientListener listener;
  /**
   * Filled from billing callbacks and read by launchPurchaseFlow. A product queried again replaces
   * its earlier entry.
   */
  private final Map<String, ProductDetails> productDetailsById = new HashMap<>();

  /**
   * @param base64Key the app's licence key from the Play Console
   */
  public BillingClientHelper(Context context, String base64Key, BillingClientListener listener) {
    this.listener = listener;
    // The helper itself receives purchase updates, and pending purchases are enabled on the
    // client.
    this.billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases()
        .build();
  }

  public void startConnection() {
    billingClient.startConnection(this);
  }

  public void endConnection() {
    billingClient.endConnection();
  }

  public int getConnectionState() {
    return billingClient.getConnectionState();
  }

  /** The details are also kept, so a purchase flow can be launched for those products. */
  public void queryProductDetails(String productType, List<String> productIds,
                                  ProductDetailsResponseListener callback) {
    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
    for (String productId : productIds) {
      products.add(QueryProductDetailsParams.Product.newBuilder()
          .setProductId(productId)
          .setProductType(productType)
          .build());
    }
    billingClient.queryProductDetailsAsync(
        QueryProductDetailsParams.newBuilder().setProductList(products).build(),
        (result, details) -> {
          // Only a successful, non-null answer is cached, but the caller's callback runs for every
          // answer, failures included.
          if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null) {
            for (ProductDetails productDetails : details) {
              productDetailsById.put(productDetails.getProductId(), productDetails);
            }
          }
          callback.onProductDetailsResponse(result, details);
        });
  }

  /** Does nothing for a product whose details were not queried yet. */
  public void launchPurchaseFlow(Activity activity, String productId) {
    ProductDetails productDetails = productDetailsById.get(productId);
    if (productDetails != null) {
      BillingFlowParams params = BillingFlowParams.newBuilder()
          .setProductDetailsParamsList(Collections.singletonList(
              BillingFlowParams.ProductDetailsParams.newBuilder()
                  .setProductDetails(productDetails)
                  .build()))
          .build();
      // The flow needs an activity to show over; its outcome arrives later in onPurchasesUpdated.
      billingClient.launchBillingFlow(activity, params);
    }
  }

  @Override
  public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
    // The listener hears the response code first, whatever it is. Product and purchase queries
    // follow only on success.
    listener.onBillingSetupFinished(billingResult.getResponseCode());
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      listener.queryProductDetails();
      queryOwnedPurchases(false);
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
    // This is only forwarded; nothing here starts a new connection.
    listener.onBillingDisconnected();
  }

  @Override
  public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
    // The list passed in is not used. Owned purchases are queried again so the listener always
    // gets the full set of both product types. On failure or cancellation the listener hears
    // nothing.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      queryOwnedPurchases(true);
    }
  }

  /** One-time products first, then subscriptions; the listener gets both in one list. */
  private void queryOwnedPurchases(boolean purchasesFresh) {
    // The subscription query starts inside the one-time callback, so the two run one after the
    // other and both results are in scope together.
    billingClient.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
        (inAppResult, inAppPurchases) -> billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
            (subsResult, subscriptions) -> {
              // If either query fails, no list is delivered at all, so the listener never gets a
              // partial set.
              if (inAppResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                  && subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> owned = new ArrayList<>(inAppPurchases);
                owned.addAll(subscriptions);
                // The fresh flag is the one passed in: false after setup, true after a purchase.
                listener.onPurchasesUpdated(owned, purchasesFresh);
              }
            }));
  }
}
