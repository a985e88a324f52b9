// Stand-in for Google Mobile Ads' AdMob adapter (an ad service, not rebuilt here): only the key of
// its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
