package com.calrelio.amp_library.ui.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/**
 * An image button that doesn't make its list scroll to it when it takes focus.
 */
class NonScrollingImageButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {

    override fun requestRectangleOnScreen(rectangle: Rect?, immediate: Boolean) = false
}
