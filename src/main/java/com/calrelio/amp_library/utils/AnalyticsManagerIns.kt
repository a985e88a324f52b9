package com.calrelio.amp_library.utils

import android.util.Log

/**
 * App analytics. No analytics backend is set up, so events go to the log.
 */
object AnalyticsManagerIns {

    private const val TAG = "Analytics"

    @JvmStatic
    fun logButtonClick(name: String, category: String) {
        Log.i(TAG, "click: $name [$category]")
    }

    @JvmStatic
    fun logDynamicAnswer(event: String, type: String, source: String) {
        Log.i(TAG, "$event: $type [$source]")
    }
}
