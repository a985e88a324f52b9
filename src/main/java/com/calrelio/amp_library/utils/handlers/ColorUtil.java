/*
 * Reads theme colour ints from the application's default SharedPreferences, falling back to the
 * app's colorPrimary and colorAccent resources. It derives darker, alpha-adjusted and contrasting
 * variants from them. Every getter reads preferences afresh, so a saved change shows on the next
 * call.
 */
package com.calrelio.amp_library.utils.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.calrelio.amp_library.MusicApplication;
import com.calrelio.amp_library.R;

/**
 * The theme colours, from the preferences the colour dialogs write.
 */
public class ColorUtil {

    public static final String PRIMARY_COLOR = "pref_theme_highlight_color";
    public static final String ACCENT_COLOR = "pref_theme_accent_color";
    public static final String WHITE_ACCENT = "pref_theme_white_accent";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MusicApplication.instance);
    }

    public static int getPrimaryColor() {
        return prefs().getInt(PRIMARY_COLOR, ContextCompat.getColor(MusicApplication.instance, R.color.colorPrimary));
    }

    public static int getPrimaryColorDark(Context context) {
        // Darkens the stored primary colour through getColorDark.
        return getColorDark(getPrimaryColor());
    }

    public static int getAccentColor() {
        // The white-accent switch takes precedence, but the stored accent is kept.
        if (prefs().getBoolean(WHITE_ACCENT, false)) {
            return Color.WHITE;
        }
        return getAccentColorNonWhite();
    }

    /**
     * The chosen accent colour, even where white replaces it.
     */
    public static int getAccentColorNonWhite() {
        return prefs().getInt(ACCENT_COLOR, ContextCompat.getColor(MusicApplication.instance, R.color.colorAccent));
    }

    /**
     * Black on a light accent, white on a dark one.
     */
    public static int getAccentColorSensitiveTextColor(Context context) {
        // calculateLuminance ranges from 0 to 1, and above 0.5 counts as light: white (1.0) gets
        // black text and black (0) gets white.
        return ColorUtils.calculateLuminance(getAccentColor()) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    public static int getColorDark(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue and saturation are kept and only the value is scaled, so a value of 1.0 becomes 0.8.
        // The original alpha is carried over.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int adjustAlpha(int color, float alpha) {
        // alpha is a fraction from 0 to 1, scaled to 0–255 and rounded; 0.5 gives 127.5, which
        // rounds to 128. A fraction outside 0 to 1 goes past that range.
        return ColorUtils.setAlphaComponent(color, Math.round(255 * alpha));
    }
}
