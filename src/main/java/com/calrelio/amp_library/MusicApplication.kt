/*
 * Sets up the app process and answers which features and ads it shows. onCreate stores the
 * instance for static access, opens the Paper store, starts the remote config fetch and starts the
 * ad and push SDKs. The companion's checks then read the upgrade flag from Paper and the app type
 * from remote config. The fetch functions hand each table load to a loader class, and the artists
 * and moods loads can be skipped when Paper already holds them.
 */
package com.calrelio.amp_library

import android.app.Activity
import android.app.Application
import android.content.Context
import com.calrelio.amp_library.ads.fan.AudienceNetworkInitializeHelper
import com.calrelio.amp_library.ads.mopub.MoPubInitializeHelper
import com.calrelio.amp_library.aws.GetArtists
import com.calrelio.amp_library.aws.GetOtherApps
import com.calrelio.amp_library.aws.GetYTTopTracks
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.firebase.RemoteConfig.FirebaseRemoteConfigInstance
import com.calrelio.amp_library.firebase.RemoteConfig.RemoteConfigIds
import com.calrelio.amp_library.firebase.getStringFB
import com.calrelio.amp_library.notifications.onesignal.NotificationClickedHandler
import com.calrelio.amp_library.notifications.onesignal.NotificationReceiverHandler
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.onesignal.OneSignal
import io.paperdb.Paper

class MusicApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first: instance is lateinit, so any read of MusicApplication.instance before
        // this line throws.
        instance = this
        // Paper has to be initialised before isUpgraded or the fetch functions read the book.
        Paper.init(this)
        FirebaseRemoteConfigInstance.fetchConfig()
        AudienceNetworkInitializeHelper.initialize(this)
        MoPubInitializeHelper.initialize(this)
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(NotificationReceiverHandler())
                .setNotificationOpenedHandler(NotificationClickedHandler())
                .init()
    }

    /**
     * Native banners show in lists only for users who have not upgraded, and only while remote
     * config turns them on.
     */
    fun showNativeBannerListAdValidation(activity: Activity?, isList: Boolean): Boolean {
        // A null activity or an upgraded user gets no banner, whatever remote config says.
        if (activity == null || isUpgraded()) return false
        val key = if (isList) RemoteConfigIds.SHOW_NATIVE_BANNERS_LIST else RemoteConfigIds.SHOW_NATIVE_BANNERS
        // String.toBoolean is true only for "true" in any case, so a missing or other value hides
        // the banner.
        return getStringFB(key).toBoolean()
    }

    companion object {
        lateinit var instance: MusicApplication

        /**
         * Written only by a completed purchase.
         */
        const val UPGRADED_KEY = "is_upgraded"

        /**
         * The stored flag, or false when the key has never been written.
         */
        fun isUpgraded(): Boolean = Paper.book().read(UPGRADED_KEY, false)!!

        private fun appType() = getStringFB(RemoteConfigIds.APP_TYPE)

        fun isAppOpen(): Boolean = appType().equals(CONSTANTS.APP_TYPE.OPEN, true)

        fun isAppAudioStream(): Boolean = appType().equals(CONSTANTS.APP_TYPE.SOUNDCLOUD, true)

        /**
         * The OPEN type turns on both sources; SOUNDCLOUD turns on only this one, and YOUTUBE only
         * isYouTubeEnable.
         */
        fun isSoundCloudEnable(): Boolean = isAppOpen() || isAppAudioStream()

        fun isYouTubeEnable(): Boolean = isAppOpen() || appType().equals(CONSTANTS.APP_TYPE.YOUTUBE, true)

        /**
         * Refreshes everything the app keeps from the tables: artists, moods, other apps and the
         * video data.
         */
        fun fetchInformationFromAws(context: Context) {
            // Both SoundCloud loads are forced here, so a refresh always queries artists and
            // moods.
            fetchSoundCloudData(context)
            GetOtherApps(context).queryMoreApps()
            fetchYouTubeData(context)
        }

        fun fetchYouTubeData(context: Context) {
            fetchYouTubeTopCountries(context)
            fetchYouTubeArtistsData(context)
        }

        @JvmStatic
        fun fetchYouTubeTopCountries(context: Context?) {
            // A null context skips the load silently.
            context?.let { GetYTTopTracks(it).queryTopCountries() }
        }

        fun fetchYouTubeArtistsData(context: Context) {
            GetYTTopTracks(context).queryArtists()
        }

        fun fetchSoundCloudData(context: Context) {
            fetchSoundCloudDataArtists(context, true)
            fetchSoundCloudDataMoods(context, true)
        }

        /**
         * Without force, artists already kept are not fetched again.
         */
        fun fetchSoundCloudDataArtists(context: Context?, force: Boolean) {
            // Example: with force false and "artists" already in Paper, nothing is queried; with
            // force true the query always runs, using the device's country code.
            if (context != null && (force || !Paper.book().contains("artists"))) {
                GetArtists(context).queryArtistsAWS(AppUtils.getCountryCode(context))
            }
        }

        fun fetchSoundCloudDataMoods(context: Context, force: Boolean) {
            // Same rule as the artists load, keyed on "moods"; this one needs a non-null context.
            if (force || !Paper.book().contains("moods")) {
                GetYTTopTracks(context).queryMoods()
            }
        }
    }
}
