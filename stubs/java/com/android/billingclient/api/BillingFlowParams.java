/*
 * Stand-in for Play Billing's BillingFlowParams (not served): the product a purchase flow is for.
 */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {

  final ProductDetails productDetails;

  private BillingFlowParams(ProductDetails productDetails) {
    this.productDetails = productDetails;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {

    private ProductDetails productDetails;

    /** Play sells one product a flow; the first of the list is taken. */
    public Builder setProductDetailsParamsList(List<ProductDetailsParams> params) {
      this.productDetails = params.isEmpty() ? null : params.get(0).productDetails;
      return this;
    }

    public BillingFlowParams build() {
      return new BillingFlowParams(productDetails);
    }
  }

  public static final class ProductDetailsParams {

    final ProductDetails productDetails;

    private ProductDetailsParams(ProductDetails productDetails) {
      this.productDetails = productDetails;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {

      private ProductDetails productDetails;

      public Builder setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
        return this;
      }

      public ProductDetailsParams build() {
        return new ProductDetailsParams(productDetails);
      }
    }
  }
}
