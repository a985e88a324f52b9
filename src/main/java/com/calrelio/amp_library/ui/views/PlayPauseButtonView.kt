package com.calrelio.amp_library.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * A round button drawing a play triangle (isPlay) or two pause bars, in the colour given.
 */
class PlayPauseButtonView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    /**
     * True while the play symbol shows, that is while nothing plays.
     */
    var isPlay = true
        private set

    init {
        isClickable = true
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    /**
     * Swaps the symbol, then runs onToggled if given.
     */
    fun toggle(onToggled: Runnable?) {
        isPlay = !isPlay
        invalidate()
        onToggled?.run()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        path.reset()
        if (isPlay) {
            path.moveTo(w * 0.3f, h * 0.2f)
            path.lineTo(w * 0.8f, h * 0.5f)
            path.lineTo(w * 0.3f, h * 0.8f)
            path.close()
        } else {
            path.addRect(w * 0.25f, h * 0.2f, w * 0.42f, h * 0.8f, Path.Direction.CW)
            path.addRect(w * 0.58f, h * 0.2f, w * 0.75f, h * 0.8f, Path.Direction.CW)
        }
        canvas.drawPath(path, paint)
    }
}
