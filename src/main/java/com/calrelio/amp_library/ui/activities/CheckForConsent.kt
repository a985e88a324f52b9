/*
 * Asks the consent SDK for the current status under the app's configured publisher ID and stores
 * the result in the activity's isAuthorizedPersonalizedAds flag. A personalized status sets the
 * flag true, and a non-personalized status or a failed lookup sets it false. An unknown status
 * calls requestConsent when the user is in the EEA or their location is unknown, and otherwise
 * allows personalized ads.
 */
package com.calrelio.amp_library.ui.activities

import android.content.Context
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentStatus
import com.calrelio.amp_library.R

/**
 * Checks for consent information to show personalized/non-personalized AdMob Ads.
 */
fun MainActivity.checkForConsent(context: Context) {

    val consentInformation = ConsentInformation.getInstance(context)
    val publisherIds = arrayOf(getString(R.string.admob_eu_consent))
    consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {

        override fun onConsentInfoUpdated(consentStatus: ConsentStatus?) {
            // A null status leaves the flag unchanged.
            consentStatus?.let {
                when (it) {
                    ConsentStatus.PERSONALIZED -> {
                        isAuthorizedPersonalizedAds = true
                    }
                    ConsentStatus.NON_PERSONALIZED -> {
                        isAuthorizedPersonalizedAds = false
                    }
                    ConsentStatus.UNKNOWN -> {
                        if (ConsentInformation.getInstance(baseContext).isRequestLocationInEeaOrUnknown) {
                            requestConsent()
                        } else {
                            isAuthorizedPersonalizedAds = true
                        }
                    }
                }
            }
        }

        override fun onFailedToUpdateConsentInfo(reason: String?) {
            isAuthorizedPersonalizedAds = false
        }
    })
}
