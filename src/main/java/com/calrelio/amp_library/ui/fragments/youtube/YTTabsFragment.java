/*
 * Builds a tabbed pager of up to three online sections (genres, artists and spotlight) whose
 * presence and order come from default shared preferences read once in onCreate. onCreateView
 * inflates the layout once, wires the ViewPager to the adapter and tab strip, sizes a placeholder
 * status bar and applies theme colors. A listener registered in onCreate re-themes the views when
 * a theme key changes, and it is unregistered in onDestroy. onAttach and onResume report the
 * section title to the host when it is a MainActivity.
 */
package com.calrelio.amp_library.ui.fragments.youtube;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.calrelio.amp_library.R;
import com.calrelio.amp_library.constants.CONSTANTS;
import com.calrelio.amp_library.ui.activities.MainActivity;
import com.calrelio.amp_library.ui.adapters.app.PagerAdapter;
import com.calrelio.amp_library.ui.fragments.app.BaseFragment;
import com.calrelio.amp_library.ui.fragments.soundcloud.GenreSCCategroyFragment;
import com.calrelio.amp_library.ui.views.SlidingTabLayout;
import com.calrelio.amp_library.utils.handlers.ActionBarUtil;
import com.calrelio.amp_library.utils.handlers.AppUtils;
import com.calrelio.amp_library.utils.handlers.ColorUtil;
import com.calrelio.amp_library.utils.handlers.ThemeUtils;

public class YTTabsFragment extends BaseFragment {

    public static final String TAG = "YTTabsFragment";

    private FragmentActivity context;

    private ViewPager pager;
    private SlidingTabLayout slidingTabLayout;

    /**
     * This is never changed here, so the pager always opens on the first tab the adapter holds.
     */
    private int defaultPage = 0;

    private View rootView;
    private View dummyToolbar;
    private View dummyStatusBar;

    private PagerAdapter adapter;

    private SpotlightYTFragment spotfragment;

    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener;

    /**
     * Only these three keys trigger re-theming. themeUIComponents skips views that are still null,
     * so a change that arrives before onCreateView does nothing.
     */
    private void onThemePreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "pref_theme_highlight_color":
            case "pref_theme_accent_color":
            case "pref_theme_white_accent":
                themeUIComponents();
                break;
            default:
                break;
        }
    }

    public static YTTabsFragment newInstance() {
        YTTabsFragment fragment = new YTTabsFragment();

        Bundle b = new Bundle();
        fragment.setArguments(b);

        return fragment;
    }

    private void setScreenName() {
        // Hosts other than MainActivity get no title or left menu update.
        if (context != null && context instanceof MainActivity) {
            ((MainActivity) context).onSectionAttached(getString(R.string.video_nav_title));
            ((MainActivity) context).setLeftMenuItem(this);
        }

    }

    private void themeUIComponents() {
        if (dummyStatusBar != null) {
            // The status bar placeholder uses the dark primary color on Lollipop and later, and
            // the plain primary color on older versions.
            dummyStatusBar.setBackgroundColor(AppUtils.hasLollipop() ? ColorUtil.getPrimaryColorDark(getContext()) : ColorUtil.getPrimaryColor());
        }
        if (dummyToolbar != null) {
            dummyToolbar.setBackgroundColor(ColorUtil.getPrimaryColor());
        }
        if (slidingTabLayout != null) {
            ThemeUtils.themeTabLayout(getActivity(), slidingTabLayout);
        }
        if (pager != null) {
            ThemeUtils.themeViewPager(pager);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = getActivity();
        setScreenName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //*** settings tab order in PagerAdapter

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        boolean isGenre = prefs.getBoolean("show_genres_online", true);
        boolean isSpot = prefs.getBoolean("show_spotlight_online", true);
        boolean isArt = prefs.getBoolean("show_artists_online", true);

        // With the defaults, spotlight is in slot 0, artists in slot 1 and genres in slot 2.
        int gen = prefs.getInt("genres_order_online", 2);
        int art = prefs.getInt("artists_order_online", 1);
        int spot = prefs.getInt("spotlight_order_online", 0);

        adapter = new PagerAdapter(getChildFragmentManager());

        // For each slot 0 to 2, the code adds the section whose stored order equals the slot,
        // checking genres, then artists, then spotlight. If two sections share an order, only the
        // first in that check is added. An order outside 0 to 2 is never added. A disabled section
        // leaves no gap. With the defaults the tabs are Spotlight, Artists, Genres.
        for (int i = 0; i < 3; i++) {

            if (gen == i) {
                if (isGenre) {
                    adapter.addFragment(GenreSCCategroyFragment.Companion.newInstance(getString(R.string.genres_title), CONSTANTS.PLAYER_TYPE.Companion.getYOUTUBE(), CONSTANTS.Type.Companion.getLIST()));
                }
            } else if (art == i) {
                if (isArt) {
                    adapter.addFragment(ArtistsYTFragment.Companion.newInstance(getString(R.string.artists_title)));
                }
            } else if (spot == i) {
                if (isSpot) {
                    spotfragment = SpotlightYTFragment.newInstance(getString(R.string.spotlight));
                    adapter.addFragment(spotfragment);
                }
            }
        }

        // The listener is kept in a field because the same instance must be passed to unregister
        // in onDestroy.
        sharedPreferenceChangeListener = (sharedPreferences, key) -> onThemePreferenceChanged(sharedPreferences, key);
        prefs.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is built only once and is returned again on later calls.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_suggested_tabs, container, false);

            pager = (ViewPager) rootView.findViewById(R.id.pager);
            pager.setAdapter(adapter);
            // Setting the offscreen limit to count minus one keeps every tab's page alive; with
            // three tabs the limit is 2. If every section is disabled, the limit is -1, which
            // ViewPager raises to its minimum of 1.
            pager.setOffscreenPageLimit(adapter.getCount() - 1);

            pager.setCurrentItem(defaultPage);

            dummyToolbar = rootView.findViewById(R.id.dummyToolbar);
            dummyStatusBar = rootView.findViewById(R.id.dummyStatusBar);

            slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
            ThemeUtils.themeTabLayout(getActivity(), slidingTabLayout);
            slidingTabLayout.setViewPager(pager);

            pager = (ViewPager) rootView.findViewById(R.id.pager);
            pager.setAdapter(adapter);
            pager.setOffscreenPageLimit(adapter.getCount() - 1);
            pager.setCurrentItem(defaultPage);

            // On KitKat and later, the placeholder takes the status bar's height. On older
            // versions it is removed from the layout.
            if (AppUtils.hasKitKat()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ActionBarUtil.getStatusBarHeight(getActivity()));
                dummyStatusBar.setLayoutParams(params);
            } else {
                dummyStatusBar.setVisibility(View.GONE);
            }

            // The current colors are applied once every themed view exists; later changes arrive
            // through the preference listener.
            themeUIComponents();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        adapter.clear();
        prefs.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // The cached root view is detached from its old container so the next onCreateView can
            // return it without it still having a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This repeats the onAttach report on every resume, so coming back to this fragment
        // restores its title and left menu item.
        setScreenName();
    }

    @Override
    public String screenName() {
        return TAG;
    }
}
