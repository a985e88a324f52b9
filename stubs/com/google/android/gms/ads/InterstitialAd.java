// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt here): every request
// loads at once, and show() opens the ad screen (the stand-in AdActivity, which closes at once) and
// tells the listener the ad was closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        context.startActivity(new Intent(context, AdActivity.class));
        if (listener != null) listener.onAdClosed();
    }
}
