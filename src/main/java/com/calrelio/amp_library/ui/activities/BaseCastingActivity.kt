package com.calrelio.amp_library.ui.activities

/**
 * The base of the screens that play video. Casting (Config.CHROMECAST_APP_ID) needs the cast
 * framework, which this build has not, so it adds nothing yet.
 */
abstract class BaseCastingActivity : BaseActivity()
