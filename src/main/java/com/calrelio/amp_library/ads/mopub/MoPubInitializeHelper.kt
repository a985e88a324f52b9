/*
 * Builds a MoPub SDK configuration from string resources and starts the SDK with it. The ad unit
 * ID comes from a resource, logging is set to INFO, and AdColony is registered as a mediated
 * network with its app ID and two zone IDs. The builder must be fully configured before build() is
 * passed to initializeSdk, because settings added afterwards are not seen. The completion listener
 * does nothing, so callers get no signal when initialization finishes.
 */
package com.calrelio.amp_library.ads.mopub

import android.content.Context

import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.AdColonyAdapterConfiguration
import com.calrelio.amp_library.R

import java.util.Arrays

class MoPubInitializeHelper {

    companion object {

        private fun initSdkListener(): SdkInitializationListener {
            return SdkInitializationListener {
                // Nothing to do once the MoPub SDK has finished initializing.
            }
        }

        internal fun initialize(context: Context) {
            // MoPub SDK will use this ID to identify your app in MoPub's systems
            val sdkConfigurationBuilder = SdkConfiguration.Builder(context.getString(R.string.startup_interstitial_mopub))
            // INFO level is fixed here for every build type.
            sdkConfigurationBuilder.withLogLevel(MoPubLog.LogLevel.INFO)

            val adColonyConfig = HashMap<String, String>()
            adColonyConfig["appId"] = context.getString(R.string.adColony_appid)
            // Arrays.toString joins the two zone IDs into a single bracketed string, e.g. "z1" and
            // "z2" become "[z1, z2]", because the adapter map holds only string values.
            adColonyConfig["allZoneIds"] = Arrays.toString(arrayOf<String>(context.getString(R.string.adColony_intersitial_startup_zoneid), context.getString(R.string.adColony_interstitial_zoneid)))
            sdkConfigurationBuilder.withMediatedNetworkConfiguration(AdColonyAdapterConfiguration::class.java.name, adColonyConfig)

            // The listener is created fresh on each call and ignores completion.
            MoPub.initializeSdk(context, sdkConfigurationBuilder.build(), initSdkListener())
        }
    }
}
