// Small working replacement of AVLoadingIndicatorView (no served package holds it): a view that draws
// an arc spinning in the indicator colour, faded in by smoothToShow and out by smoothToHide.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Draws only a 270-degree arc that turns once a second and is redrawn each frame while visible.
 * The attributes reach only View, so indicatorName and indicatorColor set in XML are ignored,
 * unlike the library.
 */
public class AVLoadingIndicatorView extends View {
    private static final long FADE_MILLIS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void smoothToShow() {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_MILLIS);
        startAnimation(fadeIn);
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(FADE_MILLIS);
        startAnimation(fadeOut);
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke;
        float angle = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(left, top, left + size - 2 * stroke, top + size - 2 * stroke, angle, 270, false, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
