/*
 * Binds one colour cell of a grid: the colour becomes the row's background, and the tick view
 * shows only while selected is true. selected can be changed, and the change shows the next time
 * the row is bound.
 */
package com.calrelio.amp_library.ui.modelviews.app

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.ui.modelviews.local.BaseAdaptableItem

/**
 * A colour swatch of the colour dialog, ticked when selected.
 */
class ColorView(val color: Int, var selected: Boolean = false) : BaseAdaptableItem<Int, RecyclerView.ViewHolder>() {

    override val viewType get() = 32

    override val layoutResId get() = R.layout.grid_item_color

    override fun getViewHolder(parent: ViewGroup) = plainHolder(parent)

    override fun bindView(holder: RecyclerView.ViewHolder) {
        holder.itemView.setBackgroundColor(color)
        holder.itemView.findViewById<View>(R.id.tick).visibility = if (selected) View.VISIBLE else View.GONE
    }
}
