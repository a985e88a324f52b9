// Stand-in for the in-app billing library's purchase record (the store's billing service is not
// rebuilt here); the stand-in BillingProcessor never makes one, as nothing is ever paid.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
