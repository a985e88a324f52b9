/*
 * Reads the stored theme type and colours activities and widgets to match it. getThemeType is the
 * only source of the type, and isDarkTheme, setTheme and backgroundColor each reduce it modulo 3,
 * so types 3 to 5 behave like 0 to 2. Nothing is cached, so a changed preference shows on the next
 * call. The view helpers take their primary and accent colours from ColorUtil and can be called in
 * any order. setTheme is Activity.setTheme, so it only takes effect when called before the
 * activity inflates its views.
 */
package com.calrelio.amp_library.utils.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EdgeEffect;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrelio.amp_library.R;
import com.calrelio.amp_library.ui.views.SlidingTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Applies the theme: its type (0 and 3 light, 1 and 4 dark, 2 and 5 black, preference
 * "pref_theme_base") and the theme colours.
 */
public class ThemeUtils {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final ThemeUtils instance = new ThemeUtils();

    /**
     * The theme type last applied by a screen.
     */
    public int themeType;

    public static ThemeUtils getInstance() {
        return instance;
    }

    public static int getThemeType(Context context) {
        // An unset preference reads as 0, so a fresh install gets the light theme.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_theme_base", 0);
    }

    public static boolean isDarkTheme(Context context) {
        // Black counts as dark here: types 1, 2, 4 and 5 return true, and 0 and 3 return false.
        return getThemeType(context) % 3 != 0;
    }

    /**
     * The screens draw their own toolbars, so the theme has no action bar.
     */
    public static void setTheme(Activity activity) {
        // Dark and black themes share one style, and black differs only in backgroundColor.
        activity.setTheme(isDarkTheme(activity) ? R.style.AppTheme_Dark : R.style.AppTheme_NoActionBar);
    }

    public static void themeStatusBar(Activity activity, SystemBarTintManager tintManager) {
        // When a tint manager is given it paints the bar; otherwise the window's own status bar
        // colour is set directly.
        if (tintManager != null) {
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(ColorUtil.getPrimaryColorDark(activity));
        } else {
            activity.getWindow().setStatusBarColor(ColorUtil.getPrimaryColorDark(activity));
        }
    }

    /**
     * Over-scroll glows in the accent colour.
     */
    public static void themeRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) return;
        // The factory reads the accent colour each time it creates an edge effect, so a later
        // change to the accent applies to glows created afterwards.
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(view.getContext());
                edgeEffect.setColor(ColorUtil.getAccentColor());
                return edgeEffect;
            }
        });
    }

    public static void themeTabLayout(Activity activity, SlidingTabLayout tabLayout) {
        if (tabLayout == null) return;
        tabLayout.setBackgroundColor(ColorUtil.getPrimaryColor());
        tabLayout.setIndicatorColor(ColorUtil.getAccentColor());
    }

    /**
     * The bar and the thumb in the accent colour, the rest of the track light on a dark background.
     */
    public static void themeSeekBar(Context context, SeekBar seekBar, boolean onDark) {
        seekBar.setProgressTintList(ColorStateList.valueOf(ColorUtil.getAccentColor()));
        seekBar.setThumbTintList(ColorStateList.valueOf(ColorUtil.getAccentColor()));
        // The onDark flag only chooses the unfilled part of the track: white for true, gray for
        // false.
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(onDark ? Color.WHITE : Color.GRAY));
    }

    public static void themeTabLayout(Activity activity, TabLayout tabLayout) {
        tabLayout.setBackgroundColor(ColorUtil.getPrimaryColor());
        tabLayout.setSelectedTabIndicatorColor(ColorUtil.getAccentColor());
    }

    public static void themeViewPager(ViewPager viewPager) {
        viewPager.setBackgroundColor(backgroundColor(viewPager.getContext()));
    }

    public static int backgroundColor(Context context) {
        // Example: type 5 gives 2, which picks bg_black; type 3 gives 0, which falls through to
        // bg_light.
        int type = getThemeType(context) % 3;
        return ContextCompat.getColor(context, type == 1 ? R.color.bg_dark : type == 2 ? R.color.bg_black : R.color.bg_light);
    }
}
