/*
 * Draws a one-pixel line in translucent black along the bottom edge of each RecyclerView row on
 * screen. The line runs from the parent's left padding plus leftInset to its right padding.
 */
package com.calrelio.amp_library.ui.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/**
 * A hairline under each row, starting leftInset pixels from the left.
 */
class SimpleDividerItemDecoration(context: Context?, private val leftInset: Int) : RecyclerView.ItemDecoration() {

    /**
     * With no inset given, lines start right at the parent's left padding.
     */
    constructor(context: Context?) : this(context, 0)

    private val paint = Paint().apply { color = 0x1F000000 }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // onDrawOver paints after the rows, so the line sits on top of them. A child whose
            // bottom is 120 gets a line covering y 120 to 121.
            canvas.drawRect((parent.paddingLeft + leftInset).toFloat(), child.bottom.toFloat(),
                    (parent.width - parent.paddingRight).toFloat(), child.bottom + 1f, paint)
        }
    }
}
