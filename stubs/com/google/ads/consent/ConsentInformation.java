// Stand-in for the consent library (an ad-consent service, not rebuilt here; no consent server is
// reachable). Every request answers NON_PERSONALIZED, on the main looper, so no consent form is
// needed and the app goes on with non-personalized ads; the request is placed outside the EEA.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onConsentInfoUpdated(ConsentStatus.NON_PERSONALIZED));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
