// Stand-in for the in-app billing library's BillingProcessor (the store's billing service is not
// rebuilt here): it lists every product at one price, takes no payment, so every purchase and
// subscription ends unpaid (the handler hears error 1, cancelled), and nothing is ever purchased.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        handler.onBillingInitialized();
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return new SkuDetails("US$ 4.99");
    }

    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
        return true;
    }

    public boolean subscribe(Activity activity, String productId) {
        return purchase(activity, productId);
    }

    public void release() {
    }
}
