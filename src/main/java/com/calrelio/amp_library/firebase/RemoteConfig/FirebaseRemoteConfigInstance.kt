/*
 * Sets up the shared Firebase Remote Config client. fetchConfig gets the instance, sets a minimum
 * fetch interval, loads the XML defaults and then fetches and activates server values.
 */
package com.calrelio.amp_library.firebase.RemoteConfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS

object FirebaseRemoteConfigInstance {

    private var remoteConfig: FirebaseRemoteConfig? = null

    fun fetchConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        // cacheRemoteConfigExpiration is 3600 s: within an hour, fetches reuse cached values.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(CONSTANTS.cacheRemoteConfigExpiration.toLong())
                .build()
        remoteConfig!!.setConfigSettingsAsync(configSettings)
        remoteConfig!!.setDefaultsAsync(R.xml.remote_config_defaults)
        // None of the returned Tasks is awaited, so fetchConfig returns before server values are
        // active.
        remoteConfig!!.fetchAndActivate()
    }
}
