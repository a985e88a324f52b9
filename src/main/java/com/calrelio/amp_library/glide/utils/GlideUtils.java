package com.calrelio.amp_library.glide.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.calrelio.amp_library.R;

/**
 * Placeholders shown while Glide loads an image.
 */
public class GlideUtils {

    public static int getMediumPlaceHolderResId() {
        return R.drawable.placeholder_medium;
    }

    /**
     * A plain colour picked from the name, so each name keeps its colour; large ones are darker.
     */
    public static Drawable getPlaceHolderDrawable(String name, boolean large) {
        float hue = Math.abs(name.hashCode()) % 360;
        return new ColorDrawable(Color.HSVToColor(new float[]{hue, 0.3f, large ? 0.6f : 0.8f}));
    }
}
