/*
 * Starts the Audience Network SDK only when it reports itself uninitialized, passing a new
 * instance of this class as the listener; the callback just reads the result message and keeps
 * nothing.
 */
package com.calrelio.amp_library.ads.fan

import android.content.Context

import com.facebook.ads.AudienceNetworkAds

class AudienceNetworkInitializeHelper : AudienceNetworkAds.InitListener{
    override fun onInitialized(result: AudienceNetworkAds.InitResult) {
        result.message
    }

    companion object {

        internal fun initialize(context: Context) {
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds
                        .buildInitSettings(context)
                        .withInitListener(AudienceNetworkInitializeHelper())
                        .initialize()
            }
        }
    }
}
