package com.calrelio.amp_library.utils.handlers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtil {

    /**
     * A copy of the drawable tinted in the accent colour; null stays null.
     */
    public static Drawable getColoredAccentDrawable(Context context, Drawable drawable) {
        if (drawable == null) return null;
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, ColorUtil.getAccentColor());
        return tinted;
    }
}
