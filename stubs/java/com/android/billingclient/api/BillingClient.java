/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing), which is not
 * served. It connects at once and answers "unpaid": no purchase is owned until a test confirms a
 * launched purchase flow with confirmPendingPurchase(), the one call that acts as the user in
 * Play's purchase screen. Owned purchases are kept in the app's preferences, as Play keeps them
 * for the account.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

  public static final class ProductType {
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    private ProductType() {
    }
  }

  public static final class BillingResponseCode {
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int DEVELOPER_ERROR = 5;

    private BillingResponseCode() {
    }
  }

  public static final class ConnectionState {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTED = 2;
    public static final int CLOSED = 3;

    private ConnectionState() {
    }
  }

  /** The flow launched last and not yet answered. */
  private static BillingClient pendingClient;
  private static ProductDetails pendingProduct;

  private final SharedPreferences owned;
  private final PurchasesUpdatedListener listener;
  private int connectionState = ConnectionState.DISCONNECTED;

  private BillingClient(Context context, PurchasesUpdatedListener listener) {
    this.owned = context.getSharedPreferences("play_billing_stand_in", Context.MODE_PRIVATE);
    this.listener = listener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder(context);
  }

  /**
   * Acts as the user who confirms the purchase on Play's screen: the product becomes owned and the
   * client that launched the flow hears of it. Returns false when no flow is waiting.
   */
  public static boolean confirmPendingPurchase() {
    BillingClient client = pendingClient;
    ProductDetails product = pendingProduct;
    pendingClient = null;
    pendingProduct = null;
    if (client == null || client.connectionState != ConnectionState.CONNECTED) {
      return false;
    }
    long time = System.currentTimeMillis();
    client.owned.edit()
        .putLong(product.getProductType() + ":" + product.getProductId(), time)
        .apply();
    Purchase purchase = new Purchase(product.getProductId(), time);
    client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
        Collections.singletonList(purchase));
    return true;
  }

  public void startConnection(BillingClientStateListener stateListener) {
    connectionState = ConnectionState.CONNECTED;
    stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
  }

  public void endConnection() {
    connectionState = ConnectionState.CLOSED;
    if (pendingClient == this) {
      pendingClient = null;
      pendingProduct = null;
    }
  }

  public int getConnectionState() {
    return connectionState;
  }

  /** Every product asked for is offered; prices are not known here. */
  public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                       ProductDetailsResponseListener responseListener) {
    if (connectionState != ConnectionState.CONNECTED) {
      responseListener.onProductDetailsResponse(
          new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
      return;
    }
    List<ProductDetails> details = new ArrayList<>();
    for (QueryProductDetailsParams.Product product : params.products) {
      details.add(new ProductDetails(product.productId, product.productType));
    }
    responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
  }

  public void queryPurchasesAsync(QueryPurchasesParams params,
                                  PurchasesResponseListener responseListener) {
    if (connectionState != ConnectionState.CONNECTED) {
      responseListener.onQueryPurchasesResponse(
          new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
      return;
    }
    List<Purchase> purchases = new ArrayList<>();
    String prefix = params.productType + ":";
    for (String key : owned.getAll().keySet()) {
      if (key.startsWith(prefix)) {
        purchases.add(new Purchase(key.substring(prefix.length()), owned.getLong(key, 0)));
      }
    }
    responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
  }

  /** Shows nothing: the flow waits for {@link #confirmPendingPurchase()}. */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    if (connectionState != ConnectionState.CONNECTED) {
      return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
    }
    if (params.productDetails == null) {
      return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
    }
    pendingClient = this;
    pendingProduct = params.productDetails;
    return new BillingResult(BillingResponseCode.OK);
  }

  public static final class Builder {

    private final Context context;
    private PurchasesUpdatedListener listener;

    private Builder(Context context) {
      this.context = context;
    }

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder enablePendingPurchases() {
      return this;
    }

    public BillingClient build() {
      return new BillingClient(context, listener);
    }
  }
}
