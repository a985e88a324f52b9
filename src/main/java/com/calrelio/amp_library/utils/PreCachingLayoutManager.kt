/*
 * Extends LinearLayoutManager so that RecyclerView lays out extra pixels beyond the visible area,
 * which prepares items before they scroll into view. The amount is set through the first
 * constructor or setExtraLayoutSpace, and 600 is used when no positive amount has been set.
 */
package com.calrelio.amp_library.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PreCachingLayoutManager : LinearLayoutManager {

    private val defaultExtraLayoutSpace = 600

    private var context: Context? = null
    /**
     * -1 marks that no amount was given, which the other two constructors leave in place.
     */
    private var extraLayoutSpace = -1

    constructor(context: Context, extraLayoutSpace: Int) : super(context) {
        this.context = context
        this.extraLayoutSpace = extraLayoutSpace
    }

    constructor(context: Context?) : super(context) {
        this.context = context
    }

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout) {
        this.context = context
    }

    @Suppress("ReturnCount")
    override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        // Any value of zero or below selects the default, so setExtraLayoutSpace(0) or
        // setExtraLayoutSpace(-5) both give 600.
        return if (extraLayoutSpace > 0) {
            extraLayoutSpace
        } else defaultExtraLayoutSpace
    }

    fun setExtraLayoutSpace(extraLayoutSpace: Int) {
        this.extraLayoutSpace = extraLayoutSpace
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        // An IndexOutOfBoundsException thrown during layout is caught and ignored, so that layout
        // pass ends without propagating it.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
        }

    }
}
