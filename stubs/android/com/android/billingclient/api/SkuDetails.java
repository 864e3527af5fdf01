// Stand-in for Play billing's SkuDetails: one product that can be bought.
package com.android.billingclient.api;

/**
 * Holds only the product id; the library's SkuDetails also gives price, title and description.
 */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
