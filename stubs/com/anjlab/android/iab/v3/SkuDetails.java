// Stand-in for the in-app billing library's product details (the store's billing service is not
// rebuilt here): a product's price as shown to the user.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String priceText;

    SkuDetails(String priceText) {
        this.priceText = priceText;
    }
}
