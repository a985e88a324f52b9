/*
 * Binds an empty-state row: the string resource goes into the row's TextView, and the row's height
 * is set to the stored value. That value is WRAP_CONTENT unless setHeight was called before
 * binding. The layout's root view must be a TextView, or the cast throws.
 */
package com.calrelio.amp_library.ui.modelviews.app

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.ui.modelviews.local.BaseAdaptableItem

/**
 * A row telling that nothing was found.
 */
class EmptyView(private val textRes: Int) : BaseAdaptableItem<Int, RecyclerView.ViewHolder>() {

    private var height = ViewGroup.LayoutParams.WRAP_CONTENT

    fun setHeight(height: Int) {
        this.height = height
    }

    override val viewType get() = 33

    override val layoutResId get() = R.layout.list_item_empty

    override fun getViewHolder(parent: ViewGroup) = plainHolder(parent)

    override fun bindView(holder: RecyclerView.ViewHolder) {
        (holder.itemView as TextView).setText(textRes)
        holder.itemView.layoutParams.height = height
    }
}
