/*
 * Tests of the ad-click limit, each run on an emptied "ads_book" Paper store with the remote
 * config loaded: one logs a click, checks which providers become limited and that a 25-hour-old
 * click no longer limits; the other places hasTimeUp's boundary around 24 hours.
 */
package com.calrelio.amp_library.utils

import com.calrelio.amp_library.constants.CONSTANTS.ADS_PROVIDER
import com.calrelio.amp_library.firebase.RemoteConfig.FirebaseRemoteConfigInstance
import com.calrelio.amp_library.model.AdInfo
import io.paperdb.Paper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    private val hour = 60 * 60 * 1000L

    @Before
    fun setUp() {
        Paper.init(RuntimeEnvironment.getApplication())
        // Clears clicks left by an earlier test, so the opening assertFalse sees no stored click.
        Paper.book("ads_book").destroy()
        // The bundled defaults: every provider limited ("all") for 24 hours after a click.
        FirebaseRemoteConfigInstance.fetchConfig()
    }

    @Test
    fun aClickLimitsItsProviderUntilTheRemoteHoursHavePassed() {
        assertFalse(isAdLimited(ADS_PROVIDER.GOOGLE))

        // The provider name as a caller builds it at run time, not the constant itself.
        logAdClicked(StringBuilder("goo").append("gle").toString())

        assertTrue(isAdLimited(ADS_PROVIDER.GOOGLE))
        assertTrue(isAdLimited(ADS_PROVIDER.DYNAMIC))
        assertFalse(isAdLimited(ADS_PROVIDER.FACEBOOK))

        // Backdates the stored Google click to 25 hours ago, one hour past the window, so the
        // limit must lapse.
        Paper.book("ads_book").write("last_clicked_google_ad",
            AdInfo(true, ADS_PROVIDER.GOOGLE, System.currentTimeMillis() - 25 * hour))
        assertFalse(isAdLimited(ADS_PROVIDER.GOOGLE))
    }

    @Test
    fun hasTimeUpCountsWholeHoursOnly() {
        val now = System.currentTimeMillis()
        // A minute short of 24 hours is not up, a minute past is, and a time an hour ahead is not.
        assertFalse(hasTimeUp(24, now - 24 * hour + 60_000))
        assertTrue(hasTimeUp(24, now - 24 * hour - 60_000))
        assertTrue(hasTimeUp(24, now - 25 * hour - hour / 2))
        assertFalse(hasTimeUp(24, now + hour))
    }
}
