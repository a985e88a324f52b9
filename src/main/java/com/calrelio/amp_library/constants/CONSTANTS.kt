/*
 * Holds the library's shared tuning values and its string and integer codes, with related codes
 * grouped in nested companion objects. Every property is a var, so any caller can reassign it at
 * runtime and all later readers see the new value. The initializers are only starting values. The
 * code groups sit in parameterless, runtime-retained annotation classes, which serve here as
 * namespaces reached through their companion objects.
 */
package com.calrelio.amp_library.constants

object CONSTANTS {

    var numberOfItemsMoreApps = 3

    var numberOfItemsPerRowInGenrePlaylist = 3

    var spacingInItemsGenrePlaylist = 2

    var subListAfter = 10

    var syncTimeInDays = 1

    var syncTimeIn7Days = 7

    var syncTimeIn14Days = 14

    var crossfade = 500

    var SONG_TIER_FILTER_AD_SUPPORTED = "AD_SUPPORTED"
    var SONG_TIER_FILTER_NOT_APPLICABLE = "NOT_APPLICABLE"

    var STREAMING_FORMAT = "hls"

    /**
     * 60 * 60 * 1 is computed once when the object initializes, giving 3600.
     */
    var cacheRemoteConfigExpiration = 60 * 60 * 1

    var privacy_policy = "https://app.example/privacy-policy.html"

    var PUSH_TYPE_KEY = "type"
    var PUSH_URL = "url"
    var PUSH_EXTERNAL_URL = "external_url"
    var PUSH_ARTIST_ID = "push_artist_id"
    var PUSH_ARTIST_NAME = "push_artist_name"
    var PUSH_PLAYLIST_ID = "push_playlist_id"
    var PUSH_PLAYLIST_NAME = "push_playlist_name"
    var PUSH_SONG_ID = "push_song_id"
    var PUSH_SONG_NAME = "push_song_name"


    interface ADS_DATA {
        companion object {

            /**
             * SHOW_ADS starts true while SHOW_BANNER_ADS starts false; both are mutable, so these
             * are only defaults.
             */
            var SHOW_ADS = true

            var SHOW_BANNER_ADS = false

            /**
             * Holds a string equal to its own name, not a count; interstitialAfter below is the
             * only Int in this group.
             */
            var numberPlays = "numberPlays"

            var numberPlaysForRate = "numberPlaysForRate"

            var interstitialAfter = 3
        }
    }

    /**
     * Has no parameters, so applying it carries no data; its codes live only in the companion
     * object.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NOTIFICATION_TYPES {
        companion object {
            var UPDATE_YOUTUBE_DATA = "update_youtube_data"
            var UPDATE_SOUNDCLOUD_DATA = "update_soundcloud_data"
            var UPDATE_SOUNDCLOUD_ARTISTS = "update_soundcloud_artists"
            var UPDATE_SOUNDCLOUD_MOODS = "update_soundcloud_moods"
            var PLAYLIST_DETAIL_SC = "open_playlist_detail_sc"
            var ARTISIT_DETAIL_SC = "open_artist_detail_sc"
            var PLAY_SONG_ID = "play_song_id"
        }
    }

    /**
     * The codes run from 0 to 2, so LOCAL_SONG is the zero value.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class PLAYER_TYPE {
        companion object {
            var LOCAL_SONG = 0
            var YOUTUBE = 1
            var SOUNDCLOUD = 2
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class ADS_PROVIDER {
        companion object {
            var GOOGLE = "google"
            var FACEBOOK = "facebook"
            var ALL = "all"
            var DYNAMIC = "dynamic"
            var NONE = "none"
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class ADS_MEDIATION_KIND {
        companion object {
            var WATERFALL = "waterfall"
            var BIDDING = "bidding"
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class APP_TYPE {
        companion object {
            var OPEN = "open"
            var YOUTUBE = "youtube"
            var SOUNDCLOUD = "soundcloud"
            var MUSICPLAYER = "musicplayer"
        }
    }

    /**
     * The codes 1 through 17 are distinct and consecutive. They overlap SHARE_TYPE's 1 to 6, so a
     * bare Int does not show which group it belongs to.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Type {
        companion object {
            var PLAYLIST = 1
            var GENRE = 2
            var ARTIST = 3
            var MOOD = 4
            var SEARCH = 5
            var TOP_CHART = 6
            var QUEUE = 7
            var ALBUM = 8
            var RELATEDVIDEOSEARCH = 9
            var FAV_LIST = 10
            var NEW_MUSIC = 11
            var TOP_MUSIC = 12
            var CHART = 13
            var LIST = 14
            var RELATED_ARTIST = 15
            var POPULAR_TRACKS = 16
            var RELEVANT_TRACKS = 17
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class EMPTY_STATES {
        companion object {
            var DEFAULT = 111
            var NO_RESULTS = 112
            /**
             * The derived codes are fixed when the companion initializes: NO_INTERNET = 112 + 1 =
             * 113, then NO_FAV 114, EMPTY_LIST 115 and NO_RESULTS_SEARCH 116. Reassigning
             * NO_RESULTS later does not shift them.
             */
            var NO_INTERNET = NO_RESULTS + 1
            var NO_FAV = NO_RESULTS + 2
            var EMPTY_LIST = NO_RESULTS + 3
            var NO_RESULTS_SEARCH = NO_RESULTS + 4
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class SHARE_TYPE {
        companion object {
            var SONG = 1
            var ARTIST = 2
            var PLAYLIST = 3
            var UPGRADE = 4
            var YOUTUBE_SONG = 5
            var LOCAL_PLAYLIST = 6
        }
    }
}
