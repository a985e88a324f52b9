// Stand-in for the in-app billing library's product details (the store's billing service is not
// rebuilt here): a product's id and its price as shown to the user.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String productId;
    public final String priceText;

    SkuDetails(String productId, String priceText) {
        this.productId = productId;
        this.priceText = priceText;
    }
}
