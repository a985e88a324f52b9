/*
 * Supplies only view type 34 and the processing layout; it binds nothing, so the layout's own
 * content is what shows.
 */
package com.calrelio.amp_library.ui.modelviews.app

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.ui.modelviews.local.BaseAdaptableItem

/**
 * A row shown while a search runs.
 */
class ProcessingView : BaseAdaptableItem<Any, RecyclerView.ViewHolder>() {

    override val viewType get() = 34

    override val layoutResId get() = R.layout.list_item_processing

    override fun getViewHolder(parent: ViewGroup) = plainHolder(parent)
}
