/*
 * Wraps LinearLayoutManager's layout pass: an IndexOutOfBoundsException thrown there is reported
 * instead of propagating.
 */
package com.calrelio.amp_library.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager that survives the list changing under it during a layout pass.
 */
class WrapContentLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // Only the exception's message is handed on, not its stack trace, and the layout call
            // then returns normally.
            CrashlyticsManager.reportCrash("WrapContentLinearLayoutManager: ${e.message}")
        }
    }
}
