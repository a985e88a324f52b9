package com.calrelio.amp_library.utils.handlers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtil {

    /**
     * A copy of the drawable tinted in the accent colour; null stays null.
     */
    public static Drawable getColoredAccentDrawable(Context context, Drawable drawable) {
        return tint(drawable, ColorStateList.valueOf(ColorUtil.getAccentColor()));
    }

    /**
     * Tinted in the chosen accent colour even when the theme's accent is white, so it stands out
     * from the white drawables beside it.
     */
    public static Drawable getColoredAccentDrawableNonWhite(Context context, Drawable drawable) {
        return tint(drawable, ColorStateList.valueOf(ColorUtil.getAccentColorNonWhite()));
    }

    public static Drawable getWhiteDrawable(Context context, int drawableRes) {
        return tint(AppCompatResources.getDrawable(context, drawableRes), ColorStateList.valueOf(Color.WHITE));
    }

    /**
     * White, and in the accent colour while pressed; the callers pass 0 as state.
     */
    public static Drawable getColoredStateListDrawableWithThemeColor(Context context, Drawable drawable, int state) {
        return tint(drawable, new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{ColorUtil.getAccentColor(), Color.WHITE}));
    }

    private static Drawable tint(Drawable drawable, ColorStateList colors) {
        if (drawable == null) return null;
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(tinted, colors);
        return tinted;
    }

    public static Drawable getBaseDrawable(Context context, @DrawableRes int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
