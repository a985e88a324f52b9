/*
 * Holds the parameter keys used to read values from Firebase Remote Config. A key that matches
 * neither the fetched config nor the defaults XML gives the library's static default for the
 * requested type.
 */
package com.calrelio.amp_library.firebase.RemoteConfig

/**
 * The members are `val` rather than `const val`, so they are read at runtime and cannot be used
 * where a compile-time constant is needed.
 */
object RemoteConfigIds {
    val SHOW_BANNER = "showing_banner"
    val SHOW_INTERSTITIAL = "showing_interstitial"
    val SHOW_INAPP = "showing_inapp"
    val SHOW_INTERSTITIAL_AFTER = "showing_interstitial_after"
    val SUBS_DISCOUNT = "discount_on_inapp"
    val NATIVE_BANNERS_AFTER = "show_native_banners_after"
    val PREFFERED_NATIVE_BANNERS = "selected_native_banners"
    val PREFFERED_NATIVE_SOLO_BANNERS = "selected_native_solo_banners"
    val SHOW_NATIVE_BANNERS = "showing_native_banners"
    val SHOWING_GRID_BANNERS = "showing_grid_banners"
    val SHOW_NATIVE = "show_native"
    val SHOW_NATIVE_BANNERS_LIST = "showing_native_banners_list"

    /**
     * Only the string value is used for lookup, so a constant name can change while the key stays
     * the same.
     */
    val PREFFERED_INTERSTITIAL = "preferred_interstitial_ad"
    val PREFFERED_STARTUP_INTERSTITIAL = "preferred_startup_interstitial_ad"
    val FIRST_NATIVE_BANNERS_AFTER = "start_native_banners_after"
    val LAUNCHES_TO_RATE = "rate_after_launches"
    val GRID_BANNERS_AFTER = "show_grid_banners_after"
    val GRID_FIRST_NATIVE_BANNERS_AFTER = "grid_start_native_banners_after"
    val RATE_AFTER_TYPE = "rate_after_type"
    val RATE_TYPE = "rate_type"
    val IS_FILTER_ENABLE = "is_filter_enable"
    val SHOWING_INTERSTITIAL_ON_START = "showing_interstitial_on_start"
    val SOUNDCLOUD_CLIENT_ID = "sc_client_id"
    val APP_TYPE = "app_type"
    val FILTER_TYPE = "filter_type"
    val FILTER_WORDS = "filter_words"
    val FILTER_ARTISTS = "filter_artists"
    /**
     * The type of each value comes from the getter call that reads the key, such as getBoolean,
     * getLong or getString.
     */
    val STARTUP_AD_OPEN_TYPE = "startup_ad_open_type"
    val CHECK_USER_LICENSE = "check_user_license"
    val AD_LIMITATION = "ad_limitation"
    val AD_CLICKED_HOURS_LIMITATION = "ad_clicked_hours_limitation"
    val AD_MEDIATION_KIND = "ad_mediation_kind"
}
