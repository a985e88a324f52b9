// Stand-in for the MoPub SDK (a retired ad service, not rebuilt here): start-up logs its settings and
// finishes at once, with no ads behind it.
package com.mopub.common;

import android.content.Context;
import android.util.Log;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        Log.i("MoPub", "stand-in start-up for ad unit " + configuration.adUnitId
                + " with " + configuration.mediatedNetworkConfigurations.keySet());
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }
}
