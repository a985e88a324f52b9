// Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt here): the request carries
// nothing, as no ad network is asked.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
