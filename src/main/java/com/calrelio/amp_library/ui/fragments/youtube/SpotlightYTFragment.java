/*
 * Builds the YouTube spotlight screen: a weekly chart for one country, horizontal lists of
 * favourite songs, favourite artists, favourite genres and top-chart countries, all read from the
 * Paper cache, with a shimmer placeholder shown until the lists are set. onCreateView inflates the
 * layout once and keeps it, and onCreateProcess then finds the views, picks the chart country,
 * embeds a SearchYTFragment for the chart, posts the list setup to the UI thread and applies theme
 * colours. A shared-preferences listener, registered in onCreate and removed in onDestroy,
 * re-themes the screen on theme keys and rebuilds the country list and chart on "youtube_data".
 * Clicks from every adapter come back to this fragment and are passed on to the host MainActivity,
 * mostly as a swap to a SearchYTFragment.
 */
package com.calrelio.amp_library.ui.fragments.youtube;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdView;
import com.calrelio.amp_library.MusicApplication;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.constants.CONSTANTS;
import com.calrelio.amp_library.constants.SCConstants;
import com.calrelio.amp_library.model.MGenre;
import com.calrelio.amp_library.model.aws.nosql.local.YoutubeArtistsData;
import com.calrelio.amp_library.model.aws.nosql.local.YtTopSongsCountries;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem;
import com.calrelio.amp_library.paper.models.YTTopCountryData;
import com.calrelio.amp_library.paper.models.playlists.PlaylistObject;
import com.calrelio.amp_library.paper.models.playlists.Playlists;
import com.calrelio.amp_library.ui.activities.MainActivity;
import com.calrelio.amp_library.ui.adapters.soundcloud.FavGenreSCAdapter;
import com.calrelio.amp_library.ui.adapters.youtube.ArtistsYoutubeAdapter;
import com.calrelio.amp_library.ui.adapters.youtube.SongsYoutubeAdapter;
import com.calrelio.amp_library.ui.adapters.youtube.YtTopCountriesAdapter;
import com.calrelio.amp_library.ui.fragments.app.BaseFragment;
import com.calrelio.amp_library.ui.modelviews.local.HorizontalRecyclerView;
import com.calrelio.amp_library.utils.CrashlyticsManager;
import com.calrelio.amp_library.utils.handlers.AppUtils;
import com.calrelio.amp_library.utils.handlers.MenuUtil;
import com.calrelio.amp_library.utils.handlers.MusicUtil;
import com.calrelio.amp_library.utils.handlers.PlaylistUtil;
import com.calrelio.amp_library.utils.handlers.ThemeUtils;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for all four adapters it creates, passing itself into each one, so every
 * item and overflow click lands in one of the onItemClick or onOverflowClick methods below.
 */
public class SpotlightYTFragment extends BaseFragment implements ArtistsYoutubeAdapter.ItemListener, SongsYoutubeAdapter.YoutubeSongListener, YtTopCountriesAdapter.ItemListener, FavGenreSCAdapter.ItemListener {
    private static final String TAG = "";
    private HorizontalRecyclerView favoriteRecyclerView;
    private SearchYTFragment searchYTFragment;
    private AdView adview;
    private View topMusicHeading;
    private View topCountries;
    private View favArtistsView;
    private View favGenreView;
    private View favArtistsHeaderView;
    private View favMoodHeaderView;
    private TextView topCountriesHeading;
    private TextView favGenreHeading;
    private View favSongsView;
    private View suggestedHeaderViewFavSongs;
    private TextView suggestedHeaderHeadingFavSongs;
    private TextView suggestedHeaderSubHeadingFavSongs;
    private View suggestedHeaderViewTopCountries;
    private TextView favArtistHeading;
    private RecyclerView topCountriesListView;
    private RecyclerView favGenreListView;
    private RecyclerView favArtistsListView;
    private RecyclerView favouriteSongsListView;
    private ImageButton moreFavSongs;
    private ArtistsYoutubeAdapter favArtistAdapter;
    private YtTopCountriesAdapter ytTopCountriesAdapter;
    private FavGenreSCAdapter favGenreAdapter;
    private SongsYoutubeAdapter songsYoutubeAdapter;
    /**
     * The host activity, set in onAttach and cleared in onDetach; the click handlers call playback
     * and fragment swaps through it.
     */
    private MainActivity suggestedClickListener;
    private YTTopCountryData youtubeSongStatsItems;
    /**
     * Copy of the favourites playlist songs, null until setAdapterFavSongsOnline finds a non-empty
     * favourites playlist; the song click handler plays from it by position.
     */
    private List<YoutubeSongStatsItem> favouriteSongs;
    /**
     * The same list instance is handed to ytTopCountriesAdapter, so refreshTopCountries can refill
     * it in place and just notify the adapter.
     */
    private ArrayList<YtTopSongsCountries> ytTopSongsCountries;
    /**
     * Country whose chart fills the hottest-music section; written by fetchTopCountry and read by
     * populateHottestMusic and handlePreferenceChange.
     */
    private YtTopSongsCountries ytTopSongsCountry;
    private TextView topMusicHeadingText;
    private RequestManager requestManager;
    private SharedPreferences mPrefs;
    /**
     * Kept in a field rather than passed inline because SharedPreferences holds registered
     * listeners only weakly, and the same instance is needed to unregister in onDestroy.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener;
    private ShimmerFrameLayout shimmerViewContainer;
    private NestedScrollView scrollView;

    //Preferences
    private boolean showFavGenre;
    /**
     * Like showFavGenre and showFavSong, read once in onCreate; the preference listener never
     * rereads them, so a change to these toggles only shows on a new fragment instance.
     */
    private boolean showFavArtist;
    private boolean showFavSong;
    /**
     * Root view inflated once and reused across view recreation; null means no setup has run yet.
     */
    private View view;
    private static final String ARG_PAGE_TITLE = "page_title";

    private LinearLayout topCountriesViewContainer;
    private LinearLayout favouritesViewContainer;
    private LinearLayout favouriteSongsViewContainer;
    private LinearLayout favGenreViewContainer;
    private LinearLayout hotSongsContainer;

    /**
     * Theme keys re-theme the existing view, or run full setup if it is not built yet. The
     * "youtube_data" key, matched ignoring case, refreshes the country list and rebuilds the
     * chart.
     */
    private void handlePreferenceChange(SharedPreferences sharedPreferences, String key) {
        if (key.equals("pref_theme_highlight_color")
                || key.equals("pref_theme_accent_color")
                || key.equals("pref_theme_white_accent")) {
            if (view == null) {
                // onCreateProcess returns straight away while view is null, so nothing is built on
                // this branch; the full build happens later in onCreateView.
                onCreateProcess();
            }
            else {
                themeUI();
            }
        }
        else if(key.equalsIgnoreCase("youtube_data")){
            // On the first run the countries arrive only now: pick the chart country and show them.
            fetchTopCountry();
            // The country adapter is built here only if none exists and a chart country was found;
            // otherwise the existing adapter's list is refilled, which does nothing when no
            // adapter was ever built.
            if (ytTopCountriesAdapter == null && ytTopSongsCountry != null) setAdapterTopCountries(); else refreshAdapterItems();
            populateHottestMusic();
        }
    }

    /**
     * Only menu item id 2 is handled, by opening the add-to-playlist dialog for the song; false is
     * returned for every item, handled or not.
     */
    private boolean addToPlaylistFromMenu(YoutubeSongStatsItem song, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 2:
                MenuUtil.addToPlaylistDialog(getActivity(), song);
                break;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the fragment must be hosted by a MainActivity; any other host throws
        // ClassCastException here.
        suggestedClickListener = (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three section toggles default to true, so every section is allowed when the user has
        // never set them.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        showFavGenre = mPrefs.getBoolean("show_fav_genre", true);
        showFavArtist = mPrefs.getBoolean("show_fav_artist", true);
        showFavSong = mPrefs.getBoolean("show_fav_song", true);
        mSharedPreferenceChangeListener = (prefs, key) -> handlePreferenceChange(prefs, key);
        mPrefs.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        // Glide.with(this) ties image requests to this fragment's lifecycle; the null check keeps
        // one manager per instance.
        if (requestManager == null) requestManager = Glide.with(this);
        favoriteRecyclerView=new HorizontalRecyclerView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflated without attaching to the container, since the fragment manager adds the
            // returned view itself.
            view = inflater.inflate(R.layout.fragment_spotlight_youtube, container, false);
            onCreateProcess();
        }
        return view;
    }

    private void onCreateProcess() {
        if (view == null) {
            return;
        }

        // Order matters: intilization finds every view the later steps write to, so themeUI or the
        // posted setAdapters would hit null views if it ran later.
        intilization(view);
        addEvents();
        populateData();
        themeUI();
    }

    private void populateData() {
        // doInBackground does no work off the main thread itself; it only posts setAdapters and
        // hideShimmer back to the UI thread, because both change views.
        AppUtils.execute(new AsyncTask<Object, Object, Object>() {
            @Override
            public Void doInBackground(Object... objects) {
                // Once the fragment is detached there is no activity, and nothing to show.
                FragmentActivity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update UI
                        setAdapters();
                        hideShimmer();
                    }
                });
                return null;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so no preference callbacks reach this fragment
        // after it is destroyed.
        mPrefs.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is kept and reused, so detach it from its old parent
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        suggestedClickListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    private void themeUI() {
        if (getActivity() == null) {
            return;
        }
        int themeType = ThemeUtils.getThemeType(getActivity());

        // Stores the current type in the shared ThemeUtils instance, where other code reading
        // themeType sees this fragment's last value.
        ThemeUtils.getInstance().themeType = themeType;

        suggestedHeaderHeadingFavSongs.setText(getString(R.string.fav_songs));
        suggestedHeaderSubHeadingFavSongs.setVisibility(View.GONE);
        favArtistHeading.setText(getString(R.string.fav_artist_title));
        topCountriesHeading.setText(getString(R.string.top_charts));
        favGenreHeading.setText(getString(R.string.fav_title_s) + " " + getString(R.string.genres_title));

        // Container and background colours depend on the theme type.
        if (themeType == 0 || themeType == 3) {
            setColorToContainers(getResources().getColor(R.color.white), getResources().getColor(R.color.bg_light_container));
        }
        else if (themeType == 1 || themeType == 4) {
            // For example themeType 4 lands here: the section containers get dark_gray and the
            // root gets bg_dark.
            setColorToContainers(getResources().getColor(R.color.dark_gray), getResources().getColor(R.color.bg_dark));
        }
        else if (themeType == 2 || themeType == 5) {
            // A theme type outside 0 to 5 matches no branch and leaves the previous colours in
            // place.
            setColorToContainers(getResources().getColor(R.color.bg_black), getResources().getColor(R.color.bg_black));
        }

        // Theme recyclerviews
        if (favArtistsListView != null) {
            ThemeUtils.themeRecyclerView(favArtistsListView);
            // Re-applies the recycler theme whenever the artist list's scroll state changes, so
            // views bound during scrolling are themed too.
            favArtistsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    ThemeUtils.themeRecyclerView(recyclerView);
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    private void addEvents() {

    }

    private void intilization(View view) {
        // These two views must be found before showShimmer, which hides the scroll view and starts
        // the placeholder animation.
        shimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        scrollView = view.findViewById(R.id.scrollView);
        showShimmer();

        topCountries = view.findViewById(R.id.top_countries);
        favSongsView = view.findViewById(R.id.for_you);
        favArtistsView = view.findViewById(R.id.fav_artists);
        favGenreView = view.findViewById(R.id.fav_mood);
        topMusicHeading = view.findViewById(R.id.top_music_heading);

        // Each section layout includes the same sub-layout, so container, header and listview ids
        // are looked up inside the section view, not the root, to get that section's copy.
        favGenreViewContainer = favGenreView.findViewById(R.id.container);
        favouritesViewContainer = favArtistsView.findViewById(R.id.container);
        favouriteSongsViewContainer = favSongsView.findViewById(R.id.container);
        topCountriesViewContainer = topCountries.findViewById(R.id.container);

        favMoodHeaderView = favGenreView.findViewById(R.id.suggested_header_view);
        favArtistsHeaderView = favArtistsView.findViewById(R.id.suggested_header_view);
        suggestedHeaderViewFavSongs = favSongsView.findViewById(R.id.suggested_header_view);
        suggestedHeaderViewTopCountries = topCountries.findViewById(R.id.suggested_header_view);

        //Lists
        favGenreListView = favGenreView.findViewById(R.id.listview);
        topCountriesListView = topCountries.findViewById(R.id.listview);
        favouriteSongsListView = favSongsView.findViewById(R.id.listview);
        favArtistsListView = favArtistsView.findViewById(R.id.listview);
        hotSongsContainer =view.findViewById(R.id.hotSongsContainer);
        moreFavSongs = suggestedHeaderViewFavSongs.findViewById(R.id.more);

        // A RecyclerView cannot share a LayoutManager with another, so each list gets its own
        // horizontal instance.
        LinearLayoutManager favArtistsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager favouriteSongsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager topCountriesLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager favGenreLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        favouriteSongsListView.setLayoutManager(favouriteSongsLayoutManager);
        favArtistsListView.setLayoutManager(favArtistsLayoutManager);
        topCountriesListView.setLayoutManager(topCountriesLayoutManager);
        favGenreListView.setLayoutManager(favGenreLayoutManager);

        topMusicHeadingText = topMusicHeading.findViewById(R.id.text1);
        suggestedHeaderHeadingFavSongs = suggestedHeaderViewFavSongs.findViewById(R.id.text1);
        suggestedHeaderSubHeadingFavSongs = suggestedHeaderViewFavSongs.findViewById(R.id.text2);
        favArtistHeading = favArtistsHeaderView.findViewById(R.id.text1);
        favGenreHeading = favMoodHeaderView.findViewById(R.id.text1);
        topCountriesHeading = suggestedHeaderViewTopCountries.findViewById(R.id.text1);

        // The chart country must be chosen before populateHottestMusic, which reads
        // ytTopSongsCountry to decide what to embed.
        fetchTopCountry();
        populateHottestMusic();

    }


    private void fetchTopCountry() {
        if (getActivity() == null) {
            return;
        }
        // Paper returns the supplied empty list when the key is missing, so an empty cache just
        // leads to no match.
        List<YtTopSongsCountries> ytTopSongsCountriesList = Paper.book().read("yt_top_countries", new ArrayList<YtTopSongsCountries>());
        String countryCode = AppUtils.getCountryCode(getActivity());
        // A match on the device country code wins: with keys GLOBAL and DE and country code "de",
        // equalsIgnoreCase picks DE and returns.
        if (countryCode != null) {
            for (int i = 0; i < ytTopSongsCountriesList.size(); i++) {
                if (ytTopSongsCountriesList.get(i).getKey().equalsIgnoreCase(countryCode)) {
                    ytTopSongsCountry = ytTopSongsCountriesList.get(i);
                    return;
                }
            }
        }
        // The GLOBAL entry is only a fallback when nothing was chosen, now or by an earlier call;
        // with code "fr" and keys GLOBAL and DE, GLOBAL is picked.
        if (ytTopSongsCountry == null) {
            for (int i = 0; i < ytTopSongsCountriesList.size(); i++) {
                //GLOBAL
                if (ytTopSongsCountriesList.get(i).getKey().equalsIgnoreCase("GLOBAL")) {
                    ytTopSongsCountry = ytTopSongsCountriesList.get(i);
                    return;
                }
            }
        }
    }

    private void setAdapters() {

        // Favourite songs, artists and genres each depend on their preference flag, while the
        // top-countries section is always attempted.
        if (showFavSong) {
            setAdapterFavSongsOnline();
        }
        if (showFavArtist) {
            setAdapterArtistOnline();
        }


        if (showFavGenre) {
            setAdapterGenre();
        }
        setAdapterTopCountries();
    }

    private void refreshTopCountries() {
        // Needs both the list and the adapter from setAdapterTopCountries; before that it does
        // nothing.
        if (ytTopSongsCountries != null && ytTopCountriesAdapter != null) {
            ytTopSongsCountries.clear();
            ytTopSongsCountries.addAll(Paper.book().read("yt_top_countries", new ArrayList<YtTopSongsCountries>()));
            ytTopCountriesAdapter.notifyDataSetChanged();
        }
    }

    private void setAdapterArtistOnline() {
        if (getActivity() == null) {
            return;
        }
        // Missing cache reads back as an empty list, which hides the artists section instead of
        // showing it empty.
        List<YoutubeArtistsData> youtubeArtistsData = Paper.book().read("favorites_artists_youtube", new ArrayList<YoutubeArtistsData>());

        if (youtubeArtistsData.size() > 0) {
            favArtistAdapter = new ArtistsYoutubeAdapter(getActivity(), youtubeArtistsData, this);
            favArtistsListView.setAdapter(favArtistAdapter);
            favArtistsView.setVisibility(View.VISIBLE);
        }
        else {
            favArtistsView.setVisibility(View.GONE);
        }
    }

    private void setAdapterTopCountries() {
        if (getActivity() == null) {
            return;
        }
        // Replaces the list field with a fresh read, so each call builds a new adapter over a new
        // list.
        ytTopSongsCountries = Paper.book().read("yt_top_countries", new ArrayList<YtTopSongsCountries>());

        if (ytTopSongsCountries.size() > 0) {
            ytTopCountriesAdapter = new YtTopCountriesAdapter(getActivity(), ytTopSongsCountries, this);
            topCountriesListView.setAdapter(ytTopCountriesAdapter);
            topCountriesListView.setVisibility(View.VISIBLE);
            topCountries.setVisibility(View.VISIBLE);
        }
        else {
            // With no cached countries a fetch is started and the section stays hidden until a
            // later call finds entries, as from the "youtube_data" preference change.
            MusicApplication.Companion.fetchYouTubeTopCountries(getActivity());
            topCountries.setVisibility(View.GONE);
        }
    }

    private void setAdapterGenre() {

        // Unlike the other setters this one does not check for an attached activity, as it reads
        // only the cache and passes the fragment, not the activity, to the adapter.
        List<MGenre> genreList = Paper.book().read("favorites_genre_youtube", new ArrayList<MGenre>());

        if (genreList.size() > 0) {
            favGenreAdapter = new FavGenreSCAdapter(this, genreList, this);
            favGenreListView.setAdapter(favGenreAdapter);
            favGenreView.setVisibility(View.VISIBLE);
        }
        else {
            favGenreView.setVisibility(View.GONE);
        }
    }


    private void setColorToContainers(int barColor, int viewColor) {
        // barColor paints the five section containers and viewColor the root behind them.
        view.setBackgroundColor(viewColor);

        topCountriesViewContainer.setBackgroundColor(barColor);
        favouritesViewContainer.setBackgroundColor(barColor);
        favouriteSongsViewContainer.setBackgroundColor(barColor);
        favGenreViewContainer.setBackgroundColor(barColor);
        hotSongsContainer.setBackgroundColor(barColor);
    }

    @NonNull
    public static SpotlightYTFragment newInstance(@Nullable String title) {
        // The title travels in the arguments bundle under ARG_PAGE_TITLE, so it survives
        // re-creation of the fragment by the system.
        SpotlightYTFragment fragment = new SpotlightYTFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PAGE_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String screenName() {
        return "";
    }

    @Override
    public void onItemClick(View v, int position, boolean isLive) {

        // The position is an index into favouriteSongs, the same list the songs adapter shows, so
        // tapping item 3 starts the queue at the fourth favourite.
        if (favouriteSongs != null) {
            suggestedClickListener.playYoutubeSongs(favouriteSongs, position, CONSTANTS.Type.Companion.getQUEUE());
        }
        else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_info_found), Toast.LENGTH_SHORT).show();
            CrashlyticsManager.INSTANCE.reportCrash("onItemClick() with youtubeSongStatsItems failed. error: ");
        }
    }

    @Override
    public void onItemClick(YoutubeArtistsData artistsData) {
        // Artist clicks go straight to the host, which decides what to open.
        suggestedClickListener.onItemClicked(artistsData);
    }

    @Override
    public void onItemClick(View v, YtTopSongsCountries country) {
        if (getActivity() == null) {
            return;
        }
        // With no cached chart for the country the SearchYTFragment gets the country itself and
        // loads the chart, which needs a connection; offline, only a toast is shown.
        if (!MusicUtil.isYtTopSongsDataExist(country.getKey())) {
            if (AppUtils.isOnline(false)) {
                suggestedClickListener.swapFragments(SearchYTFragment.newInstance(country.getName(), country, false), true, "SearchYTFragment");
            }
            else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.connection_unavailable), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // A cached chart is passed to SearchYTFragment as a ready song list; a null read shows
            // a toast and is reported.
            YTTopCountryData youtubeSongStatsItems = MusicUtil.getYtSongsByCountry(country.getKey());
            if (youtubeSongStatsItems != null) {
                suggestedClickListener.swapFragments(SearchYTFragment.newInstance(CONSTANTS.Type.Companion.getPLAYLIST(), country.getName(), youtubeSongStatsItems.getYoutubeSongStatsItems(), -1, false, false, false), true, "SearchYTFragment");
            }
            else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_info_found), Toast.LENGTH_SHORT).show();
                CrashlyticsManager.INSTANCE.reportCrash("onItemClick() with ytTopSongsCountries failed. error: " + country.getKey());
            }
        }

    }

    @Override
    public void onItemClick(View v, MGenre genre, int position) {
        // Genre clicks go straight to the host; the position is not used.
        suggestedClickListener.onItemClicked(genre);
    }

    @Override
    public void onOverflowClick(View v, int position, YoutubeSongStatsItem song) {
        if (getActivity() == null) {
            return;
        }
        // The popup is anchored to the tapped overflow view; its click handler receives the song
        // and routes each choice through addToPlaylistFromMenu.
        PopupMenu menu = new PopupMenu(getActivity(), v);
        MenuUtil.addSongMenuOptionsYouTube(getActivity(), menu,true);
        MenuUtil.addClickHandlerYouTube(getActivity(), song, -1, menu, menuItem -> addToPlaylistFromMenu(song, menuItem));
        menu.show();
    }

    private void setAdapterFavSongsOnline() {
        if (getActivity() != null) {
            // Read with an empty Playlists default, so with no saved playlists the loop never runs
            // and the section is hidden.
            Playlists playlist = Paper.book().read("playlists_youtube", new Playlists());
            if (playlist.getPlaylistObjects().size() > 0) {
                for (int i = 0; i < playlist.getPlaylistObjects().size(); i++) {
                    // 999996 is the id of the favourite songs playlist
                    if (playlist.getPlaylistObjects().get(i).getId() == PlaylistUtil.FAVORITES_YOUTUBE) {
                        if (playlist.getPlaylistObjects().get(i).getYoutubeSongs().size() > 0) {
                            PlaylistObject playlistObject = playlist.getPlaylistObjects().get(i);
                            // Songs are copied into a new list, which both the adapter and
                            // favouriteSongs hold, so item positions stay the same for both.
                            List<YoutubeSongStatsItem> songStatsItemList = new ArrayList<>();
                            songStatsItemList.addAll(playlistObject.getYoutubeSongs());
                            favouriteSongs = songStatsItemList;
                            songsYoutubeAdapter = new SongsYoutubeAdapter(false, getActivity(), this, songStatsItemList, 0, CONSTANTS.Type.Companion.getFAV_LIST());
                            favouriteSongsListView.setAdapter(songsYoutubeAdapter);
                            favSongsView.setVisibility(View.VISIBLE);
                            // The more button appears only for strictly more songs than
                            // SUGGESTED_MAX_SONGS; a list of exactly that many does not reveal it.
                            if (playlist.getPlaylistObjects().get(i).getYoutubeSongs().size() > SCConstants.Companion.getSUGGESTED_MAX_SONGS()) {
                                moreFavSongs.setVisibility(View.VISIBLE);
                                moreFavSongs.setTag(playlist.getPlaylistObjects().get(i));
                                moreFavSongs.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).swapFragments(SearchYTFragment.newInstance(CONSTANTS.Type.Companion.getFAV_LIST(), playlistObject.getName(), playlistObject.getYoutubeSongs(), -1, true, false, false), true, "SearchYTFragment");
                                        }
                                    }
                                });
                            }
                            // Returning here is what keeps the section visible; every path that
                            // does not find a non-empty favourites playlist falls through and
                            // hides it.
                            return;
                        }
                    }
                }
            }
        }
        favSongsView.setVisibility(View.GONE);

    }

    /**
     * With no cached chart for the country, the child fragment is given the country and builds the
     * list itself. Otherwise it gets the cached songs directly. Does nothing once the fragment is
     * detached, as a "youtube_data" change posted before then may still arrive.
     */
    public void populateHottestMusic() {
        if (getActivity() == null) {
            return;
        }
        // With no chart country the section is hidden and no chart fragment is created.
        topMusicHeadingText.setText(getString(R.string.weekly_top_100));
        if (ytTopSongsCountry != null) {
            if (!MusicUtil.isYtTopSongsDataExist(ytTopSongsCountry.getKey())) {
                searchYTFragment = SearchYTFragment.newInstance("",ytTopSongsCountry, true);
            }
            else {
                youtubeSongStatsItems = MusicUtil.getYtSongsByCountry(ytTopSongsCountry.getKey());
                if (youtubeSongStatsItems != null) {
                    searchYTFragment = SearchYTFragment.newInstance(CONSTANTS.Type.Companion.getPLAYLIST(),"", youtubeSongStatsItems.getYoutubeSongStatsItems(), -1, false, true, false);
                }
                else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_info_found), Toast.LENGTH_SHORT).show();
                    CrashlyticsManager.INSTANCE.reportCrash("populateHottestMusic() with youtubeSongStatsItems failed. error: ");
                }
            }
            // A child fragment manager ties the chart fragment to this fragment's lifecycle.
            // commitAllowingStateLoss lets this run even after state has been saved, such as from
            // a preference callback, at the cost of losing the transaction if state is later
            // restored.
            // With no chart fragment built, as when the cached chart reads back as nothing, there
            // is nothing to put in the container.
            if (searchYTFragment != null)
                getChildFragmentManager().beginTransaction().replace(R.id.hottest_music, searchYTFragment).commitAllowingStateLoss();
            // The section is shown whenever a chart country exists, even when the cached chart
            // read back as null.
            hotSongsContainer.setVisibility(View.VISIBLE);
        }
        else {
            hotSongsContainer.setVisibility(View.GONE);
        }

    }

    public void refreshAdapterItems() {
        // Public entry point that only refreshes the top-countries list; the other sections are
        // not reloaded.
        refreshTopCountries();
    }

    private void showShimmer() {
        // Shows the animated placeholder and hides the real content until hideShimmer swaps them
        // back.
        shimmerViewContainer.startShimmer();
        shimmerViewContainer.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    private void hideShimmer() {
        // Stops the animation before hiding it, then reveals the scroll view holding the lists.
        shimmerViewContainer.stopShimmer();
        shimmerViewContainer.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

}
