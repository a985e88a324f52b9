/*
 * Error action that reports any throwable to Crashlytics as "Throwable " plus its message.
 */
package com.calrelio.amp_library.ui.activities

import com.calrelio.amp_library.utils.CrashlyticsManager
import rx.functions.Action1

object OnOptionsItemSelectedError : Action1<Throwable> {
    override fun call(t: Throwable) {
        CrashlyticsManager.reportCrash("Throwable ${t.message}")
    }
}
