// Stand-in for the MoPub SDK (a retired ad service, not rebuilt here).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
