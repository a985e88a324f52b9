package com.calrelio.amp_library.utils

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.calrelio.amp_library.constants.CONSTANTS.ADS_PROVIDER
import com.calrelio.amp_library.firebase.RemoteConfig.RemoteConfigIds
import com.calrelio.amp_library.firebase.getStringFB
import com.calrelio.amp_library.model.AdInfo
import io.paperdb.Paper
import java.sql.Timestamp
import java.util.Date

/**
 * Only the most recent click per provider is kept, because each write replaces the stored record;
 * providers other than GOOGLE and FACEBOOK are never recorded.
 */
fun logAdClicked(adProvider: String) {
    var adInfo = AdInfo(true, adProvider, System.currentTimeMillis())

    if (adProvider == ADS_PROVIDER.GOOGLE) {
        Paper.book("ads_book").write("last_clicked_google_ad", adInfo)
    } else if (adProvider == ADS_PROVIDER.FACEBOOK) {
        Paper.book("ads_book").write("last_clicked_facebook_ad", adInfo)
    }
}

/**
 * Returns true while a recent click on a limited provider is still inside the remote-config hours
 * window.
 */
fun isAdLimited(adProvider: String): Boolean {
    var providerPreference =
        FirebaseRemoteConfig.getInstance().getString(RemoteConfigIds.AD_LIMITATION)

    // if provider if none than return false and so no limitation applies
    if (providerPreference.equals(ADS_PROVIDER.NONE))
        return false

    // if provider is google or dynamic then check these cases -->
    // case 1.0 : Check if Google/dynamic_mode -> ALL providers and Google is limited
    // case 1.1 : Check if Google/dynamic_mode -> Google is limited
    if (adProvider == ADS_PROVIDER.GOOGLE || adProvider == ADS_PROVIDER.DYNAMIC) {
        // Matches are case-sensitive. A match here returns Google's result directly, so for
        // DYNAMIC the Facebook check is not consulted.
        if (providerPreference.equals(ADS_PROVIDER.GOOGLE, false)
            || providerPreference.equals(ADS_PROVIDER.ALL, false)
        ) {
            return checkGoogleAdRestriction()
        }
    }

    // if provider is facebook or dynamic then check these cases -->
    // case 2.0 : Check if facebook/dynamic_mode -> ALL providers and facebook is limited
    // case 2.1 : Check if facebook/dynamic_mode -> facebook is limited

    if (adProvider == ADS_PROVIDER.FACEBOOK || adProvider == ADS_PROVIDER.DYNAMIC) {
        if (providerPreference.equals(ADS_PROVIDER.FACEBOOK, false)
            || providerPreference.equals(ADS_PROVIDER.ALL, false)
        ) {
            return checkFacebookAdRestriction()
        }
    }

    // case 3 : If all ads are shown in dynamic mode then check -> Is one of two providers restricted
    if (adProvider == ADS_PROVIDER.DYNAMIC && providerPreference.equals(ADS_PROVIDER.ALL, false)) {
        return checkGoogleAdRestriction() || checkFacebookAdRestriction()
    }

    return false
}

private fun checkGoogleAdRestriction(): Boolean {
    // A missing entry, or one that is not an AdInfo, becomes null and counts as unrestricted.
    val adInfo = Paper.book("ads_book").read<Any>("last_clicked_google_ad") as? AdInfo
    Log.i(TAG, "checkGoogleAdRestriction ${isAdRestricted(adInfo)}")

    return isAdRestricted(adInfo)
}

private fun checkFacebookAdRestriction(): Boolean {
    var adInfo = Paper.book("ads_book").read<Any>("last_clicked_facebook_ad") as? AdInfo
    Log.i(TAG, "checkFacebookAdRestriction ${isAdRestricted(adInfo)}")

    return isAdRestricted(adInfo)
}

// return false if limitation not applies
private fun isAdRestricted(adInfo: AdInfo?): Boolean {
    if (adInfo != null) {
        // hours limitation is in hours not seconds or any other format //
        var hoursLimitation =
            FirebaseRemoteConfig.getInstance().getString(RemoteConfigIds.AD_CLICKED_HOURS_LIMITATION)

        // The remote value must be an integer string; anything else makes toInt throw
        // NumberFormatException.
        return !hasTimeUp(hoursLimitation.toInt(), adInfo.timestamp)
    }
    // no ad have been clicked so just return false to show ads
    return false
}

fun isShowGoogleAd(): Boolean {
    // Comparison ignores case; "dynamic" enables both Google and Facebook.
    return getStringFB(RemoteConfigIds.PREFFERED_INTERSTITIAL)
        .equals("dynamic", true) || getStringFB(RemoteConfigIds.PREFFERED_INTERSTITIAL)
        .equals("google", true)
}

fun isShowFacebookAd(): Boolean {
    return getStringFB(RemoteConfigIds.PREFFERED_INTERSTITIAL)
        .equals("dynamic", true) || getStringFB(RemoteConfigIds.PREFFERED_INTERSTITIAL)
        .equals("fb", true)
}

fun isShowStartupFacebookAd(): Boolean {
    return getStringFB(RemoteConfigIds.PREFFERED_STARTUP_INTERSTITIAL)
        .equals("dynamic", true) || getStringFB(RemoteConfigIds.PREFFERED_STARTUP_INTERSTITIAL)
        .equals("fb", true)
}

/**
 * Only an exact "mopub_mediation" enables this, so "dynamic" does not include it.
 */
fun isShowStartupMoPubMediationAd(): Boolean {
    return getStringFB(RemoteConfigIds.PREFFERED_STARTUP_INTERSTITIAL)
        .equals("mopub_mediation", true)
}

fun isShowStartupGoogleAd(): Boolean {
    return getStringFB(RemoteConfigIds.PREFFERED_STARTUP_INTERSTITIAL)
        .equals("dynamic", true) || getStringFB(RemoteConfigIds.PREFFERED_STARTUP_INTERSTITIAL)
        .equals("google", true)
}

var TAG = "AdsManager"

/**
 * Hours are whole and truncated, so the limit holds for the full hour count. With hours = 24, a
 * click 25.5 h ago gives 91,800,000 / 3,600,000 = 25, so the time is up. A click 23 h 59 m ago
 * gives 23, so it is not. A timestamp in the future also gives false.
 */
fun hasTimeUp(hours: Int, timeStamp: Long):Boolean {
    val today = Timestamp(System.currentTimeMillis())
    val todayDate = Date(today.getTime())

    val existingAdsTimestamp = Timestamp(timeStamp)
    val timeDiff = todayDate.getTime() - existingAdsTimestamp.getTime()
    val diffHours = timeDiff / (60 * 60 * 1000)

    return hours <= diffHours
}
