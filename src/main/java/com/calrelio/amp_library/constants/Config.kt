/*
 * Keeps app identity values and purchase product identifiers as mutable properties of a singleton.
 */
package com.calrelio.amp_library.constants

import kotlin.jvm.JvmField

object Config {

    var NAME = "name"

    var PRO_PACKAGE_ID = "io.musistream.freemusic"

    var CHROMECAST_APP_ID = "YOUR_CHROMECAST_APP_ID"

    var S_PREMIUM = "musi_paid_app_pass"

    var S_PREMIUM_SUBS_WEEKLY = "musi_paid_weekly_pass"

    var S_PREMIUM_SUBS_MONTHLY = "musi_paid_monthly_pass"

    var S_PREMIUM_SUBS_THREE_MONTH = "musi_paid_three_months_pass"

    var S_PREMIUM_SUBS_SIX_MONTH = "musi_paid_six_months_pass"

    var S_PREMIUM_SUBS_YEAR = "musi_paid_year_pass"

    /**
     * Compiles to a public static field, so Java reads it directly instead of through
     * Config.INSTANCE getters.
     */
    @JvmField
    var INSTAGRAM_PROFILE = "example.profile"
}
