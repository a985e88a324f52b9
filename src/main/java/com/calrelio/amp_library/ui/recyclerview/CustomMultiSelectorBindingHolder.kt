/*
 * Binds each holder in the list to the optional multi-selector whenever the holder is rebound, so
 * that selection state can follow the holder into its new position.
 */
package com.calrelio.amp_library.ui.recyclerview

import android.view.View
import androidx.appcompat.widget.RebindReportingHolder
import com.bignerdranch.android.multiselector.MultiSelector
import com.bignerdranch.android.multiselector.SelectableHolder

abstract class CustomMultiSelectorBindingHolder(itemView: View, private val mMultiSelector: MultiSelector?) : RebindReportingHolder(itemView), SelectableHolder {

    override fun onRebind() {
        // Passes the holder's current adapter position and item id to the selector; with no
        // selector, nothing is bound.
        mMultiSelector?.bindHolder(this, adapterPosition, itemId)
    }
}
