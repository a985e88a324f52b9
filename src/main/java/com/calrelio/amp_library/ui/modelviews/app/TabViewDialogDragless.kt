/*
 * Binds a CategoryItem to the row's checkbox: its title becomes the checkbox text, and its checked
 * flag sets the tick. ViewHolder is open so a subclass can add views to it, and a subclass can
 * override getViewHolder and viewType to use such a holder.
 */
package com.calrelio.amp_library.ui.modelviews.app

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.model.CategoryItem
import com.calrelio.amp_library.ui.modelviews.local.BaseAdaptableItem

/**
 * A row of a settings dialog: the category's title with a tick when it is shown.
 */
open class TabViewDialogDragless(val categoryItem: CategoryItem) : BaseAdaptableItem<CategoryItem, RecyclerView.ViewHolder>() {

    override val viewType get() = 30

    override val layoutResId get() = R.layout.list_item_tab

    override fun getViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = ViewHolder(inflate(parent))

    override fun bindView(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<CheckBox>(R.id.checkbox).apply {
            text = categoryItem.title
            isChecked = categoryItem.checked
        }
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
