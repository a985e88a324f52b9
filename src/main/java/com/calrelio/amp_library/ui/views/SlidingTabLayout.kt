/*
 * Hosts a horizontal LinearLayout of TextView tabs inside the scroll view and draws the underline
 * in that strip's dispatchDraw. setViewPager rebuilds the tabs from the pager's adapter. The
 * pager's page-change callback then redraws the underline and scrolls the strip toward the
 * selected tab.
 */
package com.calrelio.amp_library.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * A strip of tabs, one per page of the pager with its page title; the current page's tab is
 * underlined and a tap on a tab shows its page.
 */
class SlidingTabLayout(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    /**
     * The underline is drawn after super.dispatchDraw, so it lies on top of the tabs. It goes
     * under the child at the pager's current index, or under the first tab while no pager is set.
     */
    private val strip = object : LinearLayout(context) {
        override fun dispatchDraw(canvas: Canvas) {
            super.dispatchDraw(canvas)
            getChildAt(viewPager?.currentItem ?: 0)?.let {
                // It spans the tab's width and the strip's bottom indicatorHeight pixels. On a
                // 48px strip with a 6px bar, it fills y 42 to 48.
                canvas.drawRect(it.left.toFloat(), (height - indicatorHeight).toFloat(), it.right.toFloat(), height.toFloat(), indicatorPaint)
            }
        }
    }
    private val indicatorPaint = Paint()
    private val indicatorHeight = dp(3)
    private var viewPager: ViewPager? = null

    init {
        isHorizontalScrollBarEnabled = false
        strip.setWillNotDraw(false)
        addView(strip)
    }

    fun setIndicatorColor(color: Int) {
        indicatorPaint.color = color
        strip.invalidate()
    }

    fun setViewPager(pager: ViewPager?) {
        viewPager = pager
        // Old tabs are removed first, so each call replaces the tabs. A null pager, or one without
        // an adapter, leaves the strip empty.
        strip.removeAllViews()
        val adapter = pager?.adapter ?: return
        for (i in 0 until adapter.count) {
            strip.addView(TextView(context).apply {
                text = adapter.getPageTitle(i)
                gravity = Gravity.CENTER
                setPadding(dp(16), dp(12), dp(16), dp(12))
                setTextColor(0xFFFFFFFF.toInt())
                // Each listener captures its own i, so tapping the third tab selects page 2.
                setOnClickListener { pager.currentItem = i }
            })
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                strip.invalidate()
                // smoothScrollTo brings the tab's left edge to the view's left as far as the
                // strip's width allows.
                strip.getChildAt(position)?.let { smoothScrollTo(it.left, 0) }
            }
        })
    }

    /**
     * The dp value is converted to pixels and then truncated: 3dp at density 2.625 is 7.875, which
     * gives 7.
     */
    private fun dp(value: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
