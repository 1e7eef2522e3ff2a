/*
 * Stand-in for Play Billing's Purchase (not served): one owned product and when it was bought.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

  public static final class PurchaseState {
    public static final int PURCHASED = 1;

    private PurchaseState() {
    }
  }

  private final String productId;
  private final long purchaseTime;

  Purchase(String productId, long purchaseTime) {
    this.productId = productId;
    this.purchaseTime = purchaseTime;
  }

  public List<String> getProducts() {
    return Collections.singletonList(productId);
  }

  public long getPurchaseTime() {
    return purchaseTime;
  }

  public int getPurchaseState() {
    // This stub always returns PURCHASED, while Play Billing can also report a pending purchase.
    return PurchaseState.PURCHASED;
  }
}
