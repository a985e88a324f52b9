package com.calrelio.amp_library.ui.modelviews.app

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.model.CategoryItem

/**
 * A settings row that can also be dragged to a new place by its handle.
 */
class TabViewDialog(categoryItem: CategoryItem) : TabViewDialogDragless(categoryItem) {

    override val viewType get() = 31

    override fun getViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = ViewHolder(inflate(parent))

    class ViewHolder(view: View) : TabViewDialogDragless.ViewHolder(view) {
        val dragHandle: View? = view.findViewById<View>(R.id.drag_handle).also { it.visibility = View.VISIBLE }
    }
}
