// Stand-in for MoPub's AdColony mediation adapter (a retired ad service): its class name keys the
// adapter's settings.
package com.mopub.mobileads;

public class AdColonyAdapterConfiguration {
}
