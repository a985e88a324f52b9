/*
 * Supplies view type 40 and the layout that holds a horizontal list; it binds nothing itself.
 */
package com.calrelio.amp_library.ui.modelviews.local

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R

/**
 * A row holding a horizontal list.
 */
class HorizontalRecyclerView : BaseAdaptableItem<Any, RecyclerView.ViewHolder>() {

    override val viewType get() = 40

    override val layoutResId get() = R.layout.list_item_horizontal_recycler

    override fun getViewHolder(parent: ViewGroup) = plainHolder(parent)
}
