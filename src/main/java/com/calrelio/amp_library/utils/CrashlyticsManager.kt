/*
 * Forwards messages and exceptions to Firebase Crashlytics: reportCrash adds a log line, and
 * reportException records a non-fatal exception.
 */
package com.calrelio.amp_library.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsManager {

    fun reportCrash(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }

    fun reportException(exception: Exception) {
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
