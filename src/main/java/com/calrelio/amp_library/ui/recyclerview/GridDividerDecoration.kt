/*
 * Sets each grid cell's offsets from its column, which is the position modulo spanCount; a span
 * count of 1 is used when the layout manager is not a GridLayoutManager. With includeEdge, the
 * outer edges get the full spacing and the first row gets top spacing. Without it, only the gaps
 * between cells get spacing.
 */
package com.calrelio.amp_library.ui.recyclerview

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Equal spacing between the cells of a grid; includeEdge puts the same spacing around it too.
 */
class GridDividerDecoration(context: Context?, private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            // Example with spacing 12 and 3 columns: column 0 gets left 12 and right 4, column 1
            // gets 8 and 8, column 2 gets 4 and 12, so every cell gives up 16 and each gap is 12.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            // Only the first row gets top spacing; every row gets bottom spacing.
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            // Example with spacing 12 and 3 columns: column 0 gets left 0 and right 8, column 1
            // gets 4 and 4, column 2 gets 8 and 0, so each gap is 12 and the outer edges get none.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Every row but the first gets top spacing, which separates it from the row above.
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
