/*
 * A fast-scroll RecyclerView that also exposes a blockScroll flag through the NestedScrollBlocker
 * interface. The flag starts true and can be changed at run time. The three constructors pass
 * through to the superclass, so the view can be built from code or inflated from XML.
 */
package com.calrelio.amp_library.ui.recyclerview

import android.content.Context
import android.util.AttributeSet
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.sothree.slidinguppanel.NestedScrollBlocker

class ScrollBlockingRecyclerView : FastScrollRecyclerView, NestedScrollBlocker {
    override var blockScroll = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
