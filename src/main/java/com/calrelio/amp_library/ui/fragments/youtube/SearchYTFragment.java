/*
 * Shows a list of YouTube songs in one of several modes, picked by the "type" argument that each
 * newInstance factory stores: free-text search, artist, genre, related videos, a country top
 * chart, or a list handed in by the caller such as a playlist, queue or favourites. The network
 * modes first fetch a page of search results, then make a statistics call for those video ids, and
 * append its items to songsList (the rows shown) and to songsListPlayable (what playback
 * receives). The top chart instead pages through a cached list of chart ids in batches, saving the
 * result once the whole chart has been asked for. The layout is inflated once and kept in view, so
 * onCreateView does its set-up only on the first call. Preference changes, a broadcast and the
 * pause/resume callbacks re-theme or refresh the list, and dropSearchUnderWay stops an earlier
 * search before a new one starts.
 */
package com.calrelio.amp_library.ui.fragments.youtube;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.calrelio.amp_library.MusicApplication;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.aws.GetYTTopTracks;
import com.calrelio.amp_library.constants.CONSTANTS;
import com.calrelio.amp_library.firebase.RemoteConfig.RemoteConfigIds;
import com.calrelio.amp_library.http.HttpClient;
import com.calrelio.amp_library.model.MGenre;
import com.calrelio.amp_library.model.aws.nosql.local.YoutubeArtistsData;
import com.calrelio.amp_library.model.aws.nosql.local.YtTopSongsCountries;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.GetYoutubeTracksResponse;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.GetYoutubeTracksStatsResponse;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongItem;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem;
import com.calrelio.amp_library.paper.models.YTTopCountryData;
import com.calrelio.amp_library.ui.activities.MainActivity;
import com.calrelio.amp_library.ui.activities.SearchActivity;
import com.calrelio.amp_library.ui.adapters.youtube.SongsYoutubeAdapter;
import com.calrelio.amp_library.ui.fragments.app.BaseFragment;
import com.calrelio.amp_library.ui.modelviews.app.EmptyView;
import com.calrelio.amp_library.ui.modelviews.app.ProcessingView;
import com.calrelio.amp_library.ui.modelviews.local.SearchLocalHeaderView;
import com.calrelio.amp_library.ui.recyclerview.SimpleDividerItemDecoration;
import com.calrelio.amp_library.utils.AnalyticsManagerIns;
import com.calrelio.amp_library.utils.WrapContentLinearLayoutManager;
import com.calrelio.amp_library.utils.handlers.ActionBarUtil;
import com.calrelio.amp_library.utils.handlers.AppUtils;
import com.calrelio.amp_library.utils.handlers.ColorUtil;
import com.calrelio.amp_library.utils.handlers.MenuUtil;
import com.calrelio.amp_library.utils.handlers.MusicUtil;
import com.calrelio.amp_library.utils.handlers.ThemeUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.wang.avi.AVLoadingIndicatorView;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SearchYTFragment extends BaseFragment implements SongsYoutubeAdapter.YoutubeSongListener {
    public static final String TAG = "SearchYTFragment";
    private static final String ARG_PAGE_TITLE = "page_title";
    private static final double SCORE_THRESHOLD = 0.7;
    public AVLoadingIndicatorView progressBar;
    public MultiSelector multiSelector = new MultiSelector();
    /**
     * Page token for the query search. An empty string marks the first page: the next statistics
     * reply then clears both lists before adding, and the reply's next-page token replaces this
     * value.
     */
    public String offset = "";
    private MainActivity context;
    private MGenre mGenre;
    /**
     * Query text for the network search; it comes from the search box, the artist's singer name or
     * the genre's name.
     */
    private String filterString = "";
    /**
     * Read from the "queued" argument in onCreateView and passed to the adapter.
     */
    private boolean queued;
    private Observable<GetYoutubeTracksResponse> observable;
    private Call<GetYoutubeTracksResponse> callService;
    /**
     * Latest statistics call, kept so dropSearchUnderWay can cancel it; both callServiceStats
     * overloads overwrite it.
     */
    private Call<GetYoutubeTracksStatsResponse> callServiceStats;
    private FastScrollRecyclerView mRecyclerView;
    private LinearLayout dummyToolbarCont;
    private FrameLayout mDummyStatusBar;
    private FrameLayout dummyToolbar;
    private SystemBarTintManager mTintManager;
    /**
     * Toolbar colour, where 0 means none chosen yet and themeToolbar does nothing. initialization
     * falls back to the primary colour, a non-zero artist colour replaces that, and a genre's
     * colour arrives later from its image's palette.
     */
    private int vibrantColor = 0;
    private ShimmerFrameLayout shimmerContainer;
    private RequestManager requestManager;
    private SearchLocalHeaderView artistsHeader;
    private SearchLocalHeaderView songsHeader;
    private SearchLocalHeaderView albumsHeader;
    private MultiSelector dummySelector;
    private EmptyView emptyView;
    private LinearLayout container;
    private ProcessingView processingView;
    /**
     * Stays true unless the arguments say otherwise; the dummy toolbar is shown only when this is
     * false.
     */
    private boolean hideToolbar = true;
    private String screenName = "";
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener;
    /**
     * Subscription of the running search request, unsubscribed by dropSearchUnderWay before a new
     * search starts.
     */
    private Subscription performSearchSubscription = null;
    /**
     * RecyclerView Adapter
     */
    private SongsYoutubeAdapter songsOnlineAdapter;
    /**
     * Rows shown by the adapter. This is the list given to the adapter's constructor, and it is
     * changed in place (clear, add, remove), each change followed by a notify.
     */
    private List<Object> songsList = new ArrayList<>();
    /**
     * Songs handed to playback on a click. It is kept in step with songsList, so the position of a
     * tapped row indexes the same song here.
     */
    private List<YoutubeSongStatsItem> songsListPlayable = new ArrayList<>();
    /**
     * Since this Fragment caches its layout we should try
     * to minimize what is done in the onCreateView method
     * to keep the navigation view fast and smooth
     */
    private View view;
    private View progressView;
    private TextView emptyText;
    private View listContainer;
    private View emptyLayout;
    private View header;
    private Subscription setItemsSubscription = null;
    private int type;
    /**
     * Gap between native banners, passed to the adapter. It stays 0 unless the application's
     * native-banner check passes, in which case it is parsed from a remote config string.
     */
    private int spaceBwAds = 0;
    private String videoIdForRelatedSearch = "";
    /**
     * -1 when the list is not a playlist; passed to the overflow menu's click handler.
     */
    private int playlistId = -1;
    /**
     * Read for related-video and list modes and passed, negated, to the overflow menu options.
     */
    private boolean removeFromPlaylist;
    private CompositeSubscription subscriptions;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts only refresh the list
     * while the fragment is resumed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On this action the shown rows are rebuilt from songsListPlayable and the adapter is
            // refreshed, with the work posted to the UI thread because adapter notifications must
            // run there.
            if (intent.getAction().equals("io.musistream.playyoutubechanged")) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (songsOnlineAdapter != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addData();
                                    notifyDataSetAdapter();
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    };
    private YoutubeArtistsData youtubeArtistsData;
    private YtTopSongsCountries ytTopSongsCountry;

    /**
     * Cached chart for the current country, read in populateTopChart; the String overload of
     * callServiceStats pages through its getYtTopSongs list.
     */
    private YTTopCountryData ytTopSongsCountryData;
    /**
     * How many of the chart's ids have been asked for. A video the server no longer has comes
     * back as nothing, so the count of songs held can stay below it.
     */
    private int topChartRequested;

    public SearchYTFragment() {
        // Required empty public constructor
    }

    /**
     * Free-text search mode. The list starts empty, with the empty layout showing, until
     * searchWithText supplies a query.
     */
    public static SearchYTFragment newInstance(String title, String filterString, boolean queued) {
        SearchYTFragment searchYTFragment = new SearchYTFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PAGE_TITLE, title);
        args.putString("filterString", filterString);
        args.putInt("type", CONSTANTS.Type.Companion.getSEARCH());
        args.putBoolean("queued", queued);
        searchYTFragment.setArguments(args);

        return searchYTFragment;
    }

    /**
     * Top-chart mode for one country; the list is filled by populateTopChart rather than by a
     * query.
     */
    public static SearchYTFragment newInstance(String title, YtTopSongsCountries country, boolean hideToolbar) {
        SearchYTFragment searchYTFragment = new SearchYTFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PAGE_TITLE, title);
        args.putParcelable("ytTopSongsCountry", country);
        args.putBoolean("hideToolbar", hideToolbar);
        args.putInt("type", CONSTANTS.Type.Companion.getTOP_CHART());
        searchYTFragment.setArguments(args);

        return searchYTFragment;
    }

    /**
     * Artist mode: the query becomes the artist's singer name, and the artist's colour tints the
     * toolbar when it is non-zero.
     */
    public static SearchYTFragment newInstance(String title, YoutubeArtistsData youtubeArtistsData, boolean queued, boolean hideToolbar) {
        SearchYTFragment searchYTFragment = new SearchYTFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PAGE_TITLE, title);
        args.putParcelable("youtubeArtistsData", youtubeArtistsData);
        args.putBoolean("hideToolbar", hideToolbar);
        args.putInt("type", CONSTANTS.Type.Companion.getARTIST());
        args.putBoolean("queued", queued);
        searchYTFragment.setArguments(args);

        return searchYTFragment;
    }

    /**
     * Related-videos mode: fetches videos related to relatedVideoId, shown on a transparent
     * background.
     */
    public static SearchYTFragment newInstance(String title, String relatedVideoId, boolean queued, boolean hideToolbar, boolean removeFromPlaylist) {
        SearchYTFragment searchYTFragment = new SearchYTFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PAGE_TITLE, title);
        args.putInt("type", CONSTANTS.Type.Companion.getRELATEDVIDEOSEARCH());
        args.putBoolean("hideToolbar", hideToolbar);
        args.putBoolean("queued", queued);
        args.putBoolean("removeFromPlaylist", removeFromPlaylist);
        args.putString("videoId", relatedVideoId);
        searchYTFragment.setArguments(args);

        return searchYTFragment;
    }

    /**
     * Genre mode: the genre name is the query, and the toolbar colour is taken from the genre's
     * drawable.
     */
    public static SearchYTFragment newInstanceG(String title, MGenre mGenre, boolean queued, boolean hideToolbar) {
        SearchYTFragment searchYTFragment = new SearchYTFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PAGE_TITLE, title);
        args.putBoolean("hideToolbar", hideToolbar);
        args.putParcelable("mGenre", mGenre);
        args.putInt("type", CONSTANTS.Type.Companion.getGENRE());
        args.putBoolean("queued", queued);
        searchYTFragment.setArguments(args);

        return searchYTFragment;
    }

    /**
     * Mode for a list the caller already holds, such as a playlist, queue or favourites; nothing
     * is fetched. songsList must be an ArrayList, because it is cast for the Bundle and any other
     * List type throws here.
     */
    public static SearchYTFragment newInstance(int type, String title, List<YoutubeSongStatsItem> songsList, int playlistId, boolean queued, boolean hideToolbar, boolean removeFromPlaylist) {
        SearchYTFragment searchYTFragment = new SearchYTFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PAGE_TITLE, title);
        args.putInt("type", type);
        args.putBoolean("hideToolbar", hideToolbar);
        args.putBoolean("queued", queued);
        args.putBoolean("removeFromPlaylist", removeFromPlaylist);
        args.putInt("playlistId", playlistId);
        args.putParcelableArrayList("youtubeSongItems", (ArrayList<? extends Parcelable>) songsList);
        searchYTFragment.setArguments(args);

        return searchYTFragment;
    }

    /**
     * Theme keys re-apply the recycler colours. The chart key reloads the top chart only when its
     * stored value contains this fragment's country key, so charts saved for other countries cause
     * no reload.
     */
    private void onPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        switch (key) {
            case "pref_theme_highlight_color":
            case "pref_theme_accent_color":
            case "pref_theme_white_accent":
                themeUI();
                break;
            default:
                if (key.equalsIgnoreCase("yt_top_songs_data")) {
                    if (ytTopSongsCountry != null) {
                        String value = prefs.getString(key, "");
                        if (value.contains(ytTopSongsCountry.getKey())) {
                            populateTopChart();
                        }
                    }
                }
        }
    }

    /**
     * Rebuilds the shown rows from the playable songs, so removals or edits made to
     * songsListPlayable elsewhere show up in the list.
     */
    private void addData() {
        songsList.clear();
        songsList.addAll(songsListPlayable);
        addNativeExpressAds();
    }

    /**
     * Appends the same items to both lists in the same order, keeping row positions and playable
     * positions aligned.
     */
    private void addSongsToList(List<YoutubeSongStatsItem> songsListPlayable) {
        if (this.songsListPlayable != null)
            this.songsListPlayable.addAll(songsListPlayable);
        if (this.songsList != null) {
            this.songsList.addAll(songsListPlayable);
        }
    }

    /**
     * Removes the row only for menu item id 16 and an in-range position, and returns false in
     * every case. The song leaves songsListPlayable too, so later clicks play the row tapped.
     */
    private boolean removeSongFromMenu(int position, MenuItem item) {
        if (item.getItemId() == MenuUtil.REMOVE_FROM_PLAYLIST_YOUTUBE && songsList.size() > position) {
            // remove(position) returns the removed item, which is then removed from
            // songsListPlayable by equality, so both lists lose the same song.
            songsListPlayable.remove(songsList.remove(position));
            notifyDataSetAdapter();
        }
        return false;
    }

    private void addNativeExpressAds() {
    }

    /**
     * Second step of a query search: asks for the statistics of every video on the search page,
     * then pairs each statistics item with its search result.
     */
    private void callServiceStats(final GetYoutubeTracksResponse songsListResponse) {
        if (AppUtils.isOnline(false)) {
            String videoIds = "";
            // Joins the video ids with commas and no trailing comma; ids a, b and c become
            // "a,b,c".
            for (int i = 0; i < songsListResponse.getItems().size(); i++) {
                videoIds = videoIds + songsListResponse.getItems().get(i).getId().getVideoId();
                if (i < songsListResponse.getItems().size() - 1)
                    videoIds = videoIds + ",";
            }
            callServiceStats = HttpClient.Companion.getInstance().getYoutubeTracksStatisticsByQuery(videoIds);
            callServiceStats.enqueue(new Callback<GetYoutubeTracksStatsResponse>() {
                @Override
                public void onResponse(Call<GetYoutubeTracksStatsResponse> call, Response<GetYoutubeTracksStatsResponse> response) {
                    if (response.isSuccessful()) {
                        // The first page of a new search replaces the old results, and this
                        // clearing is done only now that the reply has arrived, so the old rows
                        // stay visible while the search runs.
                        if (offset != null && offset.equalsIgnoreCase(""))
                            clearLists();
                        final GetYoutubeTracksStatsResponse songsStatsListResponse = response.body();
                        // The token is read from the search page, not the statistics reply, and an
                        // empty token after this makes the next reply clear the lists again.
                        offset = songsListResponse.getNextPageToken();
                        for (int i = 0; i < songsStatsListResponse.getItems().size(); i++) {
                            // Items are paired by index: the i-th statistics item takes the
                            // snippet of the i-th search item, so this relies on both replies
                            // listing the videos in the same order.
                            songsStatsListResponse.getItems().get(i).setSnippet(songsListResponse.getItems().get(i).getSnippet());
                            songsList.add(songsStatsListResponse.getItems().get(i));
                            songsListPlayable.add(songsStatsListResponse.getItems().get(i));
                        }
                        addNativeExpressAds();
                        setAdapter();
                    } else if (isAdded()) {
                        stopAnimation();
                        showEmptyScreen();
                    }
                }

                @Override
                public void onFailure(Call<GetYoutubeTracksStatsResponse> call, Throwable t) {
                    // A call cancelled for a newer search is no failure to show.
                    if (isAdded() && !call.isCanceled()) {
                        stopAnimation();
                        showEmptyScreen();
                    }
                }
            });
        } else if (isAdded()) {
            stopAnimation();
            Toast.makeText(getActivity(), getString(R.string.connection_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties both lists in place, creating them only when null, and clears the recycled view pool
     * so row views from the old results are not reused.
     */
    private void clearLists() {
        if (songsListPlayable == null)
            songsListPlayable = new ArrayList<>();
        else
            songsListPlayable.clear();

        if (songsList == null)
            songsList = new ArrayList<>();
        else
            songsList.clear();

        if (mRecyclerView != null) {
            mRecyclerView
                    .getRecycledViewPool()
                    .clear();
        }

    }

    /**
     * Looks up a drawable named by the genre's image and derives a toolbar colour from it in the
     * background. A null bitmap skips this, leaving vibrantColor as set in initialization.
     */
    private void getGenreColorFromImage() {
        if (mGenre.getImage() != null) {
            int resID = getResources().getIdentifier(mGenre.getImage(), "drawable", getActivity().getPackageName());
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resID);
            if (bmp != null) {
                Palette.from(bmp).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // The palette reply comes later, so the view may have gone; it is dropped
                        // unless the fragment is still added.
                        if (isAdded()) {
                            Palette.Swatch vibrantSwatch;
                            vibrantSwatch = palette.getDarkVibrantSwatch();
                            if (vibrantSwatch != null) {
                                vibrantColor = vibrantSwatch.getRgb();
                            } else {
                                // When the image has no dark vibrant swatch, the primary colour is
                                // used instead.
                                vibrantColor = ColorUtil.getPrimaryColor();
                            }
                            themeToolbar();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the country from the arguments and logs it; populateTopChart calls this again when the
     * country is still null.
     */
    private void getTopChartBundle() {
        ytTopSongsCountry = getArguments().getParcelable("ytTopSongsCountry");
        if (ytTopSongsCountry != null)
            AnalyticsManagerIns.logDynamicAnswer("Top Chart", ytTopSongsCountry.getName() , "Youtube");
    }

    /**
     * Reads the arguments into fields and finds the views. It must run after onCreateView has read
     * type, because every branch below depends on it.
     */
    private void initialization(View view) {
        header = view.findViewById(R.id.header);
        container = view.findViewById(R.id.container);

        header.setVisibility(View.GONE);

        dummyToolbarCont = view.findViewById(R.id.dummyToolbarCont);
        dummyToolbar = view.findViewById(R.id.dummyToolbar);
        mDummyStatusBar = view.findViewById(R.id.dummyStatusBar);

        View view_container = view.findViewById(R.id.view_container);

        progressView = view.findViewById(R.id.progress_view);
        progressBar = progressView.findViewById(R.id.avi);
        emptyLayout = view.findViewById(R.id.empty_layout);

        emptyText = emptyLayout.findViewById(R.id.text);

        if (getArguments().containsKey("page_title")) {
            screenName = getArguments().getString("page_title");
        }
        if (getArguments().containsKey("hideToolbar")) {
            hideToolbar = getArguments().getBoolean("hideToolbar");
        }

        // The dummy toolbar is shown only when hideToolbar is false.
        if (!hideToolbar)
            dummyToolbarCont.setVisibility(View.VISIBLE);
        // This default empty text is overwritten by the branches below for artist, related, top
        // chart and genre.
        emptyText.setText(getString(R.string.search_title) + " " + getString(R.string.video_title));

        if (vibrantColor == 0) {
            vibrantColor = ColorUtil.getPrimaryColor();
        }
        // Artist mode takes the query from the parceled artist when present, otherwise from a
        // "filterString" argument.
        if (type == CONSTANTS.Type.Companion.getARTIST()) {
            emptyText.setText(getString(R.string.no_info_found));

            if (getArguments().containsKey("youtubeArtistsData")) {
                youtubeArtistsData = getArguments().getParcelable("youtubeArtistsData");
                filterString = youtubeArtistsData.getSingerName();

                if (youtubeArtistsData.getColor() != 0)
                    vibrantColor = youtubeArtistsData.getColor();

                if (youtubeArtistsData != null)
                    AnalyticsManagerIns.logDynamicAnswer("Artist", youtubeArtistsData.getSingerName() , "Youtube");
            } else
                filterString = getArguments().getString("filterString");
        } else if (type == CONSTANTS.Type.Companion.getRELATEDVIDEOSEARCH()) {
            // Related videos sit on a transparent background, so the empty text is turned white.
            emptyText.setTextColor(0xFFFFFFFF);
            emptyText.setText(getString(R.string.no_info_found));
            view_container.setBackgroundColor(0x00000000);
            videoIdForRelatedSearch = getArguments().getString("videoId");
            removeFromPlaylist = getArguments().getBoolean("removeFromPlaylist", false);

        } else if (this.type == CONSTANTS.Type.Companion.getPLAYLIST() || this.type == CONSTANTS.Type.Companion.getQUEUE() || this.type == CONSTANTS.Type.Companion.getFAV_LIST()) {

            if (type == CONSTANTS.Type.Companion.getQUEUE())
                view_container.setBackgroundColor(0x00000000);

            addSongsToList(getArguments().getParcelableArrayList("youtubeSongItems"));
            playlistId = getArguments().getInt("playlistId");
            removeFromPlaylist = getArguments().getBoolean("removeFromPlaylist", false);
            stopAnimation();
        } else if (type == CONSTANTS.Type.Companion.getTOP_CHART()) {
            emptyText.setText(getString(R.string.no_info_found));
            getTopChartBundle();
        } else if (type == CONSTANTS.Type.Companion.getGENRE()) {
            // The genre's name is the query; its image supplies the toolbar colour.
            mGenre = getArguments().getParcelable("mGenre");
            filterString = mGenre.getName();
            getGenreColorFromImage();

            if (mGenre != null)
                AnalyticsManagerIns.logDynamicAnswer("Genre", mGenre.getName() , "Youtube");
        }

        mRecyclerView = view.findViewById(R.id.recyclerView);
        // themeUI styles mRecyclerView, so it must come after the view is found on the line above.
        themeUI();

    }

    /**
     * Replaces both lists with new objects, unlike clearLists, which empties them in place.
     */
    private void intializeLists() {
        songsList = new ArrayList<>();
        songsListPlayable = new ArrayList<>();
    }


    /**
     * True when either list is null or both are empty.
     */
    private boolean isListEmpty() {
        return !(songsListPlayable != null && songsList != null && (songsList.size() > 0 || songsListPlayable.size() > 0));
    }

    private void notifyDataSetAdapter() {
        if (songsOnlineAdapter != null)
            songsOnlineAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the adapter and hides the spinner.
     */
    private void setAdapter() {
        notifyDataSetAdapter();
        stopAnimation();
    }

    /**
     * Reports the page title to MainActivity, except for the queue and related-video modes and
     * when the title is empty.
     */
    private void setScreenName() {
        if (context instanceof MainActivity && screenName != null && !screenName.equalsIgnoreCase("") && type != CONSTANTS.Type.Companion.getQUEUE() && this.type != CONSTANTS.Type.Companion.getRELATEDVIDEOSEARCH())
            context.onSectionAttached(screenName);
    }

    /**
     * Shows the empty layout only when no rows are held, so a failed later page keeps the rows
     * already shown.
     */
    private void showEmptyScreen() {
        if (songsList != null && songsList.size() > 0) {

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tints the dummy status bar and toolbar with vibrantColor and sets the activity's action bar
     * alpha to 0. It does nothing until a colour is chosen.
     */
    private void themeToolbar() {
        if (vibrantColor != 0) {
            // From KitKat on, the dummy status bar is sized to the real status bar height; on
            // older versions it is hidden.
            if (AppUtils.hasKitKat()) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) ActionBarUtil.getStatusBarHeight(getActivity()));
                mDummyStatusBar.setLayoutParams(params);
            } else {
                mDummyStatusBar.setVisibility(View.GONE);
            }

            dummyToolbar.setBackgroundColor(vibrantColor);

            setColorStatusBar(mDummyStatusBar, 1f, vibrantColor, true);

            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).setActionBarAlpha(0, false);
        }
    }

    /**
     * Colours the fast-scroll thumb and popup with the accent colour. It returns early when
     * detached, so preference changes arriving then are ignored.
     */
    private void themeUI() {
        if (getActivity() == null)
            return;
        ThemeUtils.themeRecyclerView(mRecyclerView);
        mRecyclerView.setThumbColor(ColorUtil.getAccentColor());
        mRecyclerView.setPopupBgColor(ColorUtil.getAccentColor());
        mRecyclerView.setPopupTextColor(ColorUtil.getAccentColorSensitiveTextColor(getActivity()));
    }

    /**
     * First step of a query search: fetches one page for filterString at offset and hands it to
     * callServiceStats.
     */
    public void callService() {
        // Stops any earlier search and its statistics call, so that their replies cannot change
        // the lists or offset.
        dropSearchUnderWay();
        if (AppUtils.isOnline(false)) {
            //call service
            startAnimation();

            if (offset == null)
                offset = "";
            observable = HttpClient.Companion.getInstance().getYoutubeTracksByQuery(filterString, offset);
            // The request runs on an IO thread and its result is delivered on the main thread,
            // where the views are touched.
            performSearchSubscription = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GetYoutubeTracksResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isAdded()) {
                                stopAnimation();
                                showEmptyScreen();
                            }
                        }

                        @Override
                        public void onNext(GetYoutubeTracksResponse response) {
                            if (!isAdded())
                                return;

                            // A reply with no items makes no statistics call and leaves the lists
                            // unchanged.
                            if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                                //call statistics service
                                callServiceStats(response);
                            }
                        }
                    });

        } else if (isAdded()) {
            stopAnimation();
            Toast.makeText(getActivity(), getString(R.string.connection_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches videos related to videoId, then their statistics. An empty id shows the empty screen
     * at once.
     */
    public void callServiceRelatedVideoSearch(String videoId) {
        if (videoId.equalsIgnoreCase("")) {
            stopAnimation();
            showEmptyScreen();
            return;
        }

        // The fetch runs only while no songs are held, so calling this again with results already
        // loaded keeps them.
        if (isListEmpty()) {
            clearLists();
            dropSearchUnderWay();
            if (AppUtils.isOnline(false)) {
                //call service
                startAnimation();

                if (offset == null)
                    offset = "";
                observable = HttpClient.Companion.getInstance().getYoutubeRelatedTracksByVideo(videoId);
                performSearchSubscription = observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GetYoutubeTracksResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (isAdded()) {
                                    stopAnimation();
                                    showEmptyScreen();
                                }
                            }

                            @Override
                            public void onNext(GetYoutubeTracksResponse response) {
                                if (!isAdded())
                                    return;
                                if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                                    //call statistics service
                                    callServiceStats(response);
                                }
                            }
                        });

            } else if (isAdded()) {
                stopAnimation();
                Toast.makeText(getActivity(), getString(R.string.connection_unavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }




    /**
     * Drops a search still on its way, with its statistics call, so that its videos and page token
     * don't mix with the next search's.
     */
    private void dropSearchUnderWay() {
        if (performSearchSubscription != null) {
            performSearchSubscription.unsubscribe();
            // The statistics call is cancelled only when a search subscription exists, since this
            // runs only inside that check.
            if (callServiceStats != null)
                callServiceStats.cancel();
        }
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter what playback receives.
     */
    public List<YoutubeSongStatsItem> getSongsListPlayable() {
        return songsListPlayable;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public YoutubeArtistsData getYoutubeArtist() {
        return youtubeArtistsData;
    }

    public MGenre getmGenre() {
        return this.mGenre;
    }

    /**
     * context is set only when the host is MainActivity; onItemClick uses it only in that case.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof MainActivity)
            this.context = (MainActivity) getActivity();

    }

    /**
     * The preference listener registered here is unregistered in onDestroy, so the two stay paired
     * for the fragment's whole lifetime.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);

        // The lambda is kept in a field because SharedPreferences needs the same listener object
        // to unregister it.
        sharedPreferenceChangeListener = (sharedPreferences, key) -> onPreferenceChanged(sharedPreferences, key);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is built only once; on later calls the cached view is returned as it is, with
        // the lists and scroll state it already has.
        if (view == null) {
            if (getArguments() != null) {
                queued = getArguments().getBoolean("queued", false);
            }
            // type must be read before initialization, which branches on it.
            type = getArguments().getInt("type");

            // The banner gap is read only when the ad check passes; the remote config string must
            // parse as an integer, or parseInt throws.
            if (MusicApplication.instance.showNativeBannerListAdValidation(getActivity(), true)) {
                spaceBwAds = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString(RemoteConfigIds.INSTANCE.getNATIVE_BANNERS_AFTER()));
            }
            songsOnlineAdapter = new SongsYoutubeAdapter(queued, getActivity(), this, songsList, spaceBwAds, type);
            view = inflater.inflate(R.layout.fragment_search_online, container, false);


            initialization(view);

            mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            RecyclerView.ItemDecoration itemDecoration = new SimpleDividerItemDecoration(getActivity(), 350);
            mRecyclerView.addItemDecoration(itemDecoration);
            mRecyclerView.setAdapter(songsOnlineAdapter);
            mRecyclerView.setNestedScrollingEnabled(false);

            // Related, artist and genre modes start fetching at once and get an options menu.
            // Search waits for a query, the top chart loads from its cache, and list modes only
            // stop the spinner.
            if (type == CONSTANTS.Type.Companion.getRELATEDVIDEOSEARCH() ||
                    type == CONSTANTS.Type.Companion.getARTIST() ||
                    type == CONSTANTS.Type.Companion.getGENRE()) {
                refreshAdapterItems();
                setHasOptionsMenu(true);
                if (type == CONSTANTS.Type.Companion.getARTIST())
                    AnalyticsManagerIns.logButtonClick("ArtistScreen", "Youtube");
                else if (type == CONSTANTS.Type.Companion.getRELATEDVIDEOSEARCH())
                    AnalyticsManagerIns.logButtonClick("RelatedSearchScreen", "Youtube");
                else
                    AnalyticsManagerIns.logButtonClick("GenreScreen", "Youtube");

            } else if (type == CONSTANTS.Type.Companion.getSEARCH()) {
                stopAnimation();
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (type == CONSTANTS.Type.Companion.getTOP_CHART()) {
                populateTopChart();
            } else {
                stopAnimation();
            }

            setScreenName();
        }
        return view;
    }


    /**
     * Unregisters the listener registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    /**
     * Detaches the cached view from its old parent, because Android refuses to add a view that
     * already has a parent when onCreateView returns it again.
     */
    @Override
    public void onDestroyView() {
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(view);
            }
        }
        super.onDestroyView();
    }

    /**
     * Drops the activity reference taken in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onItemClick(View view, int position, boolean ad) {

        if (getActivity() instanceof SearchActivity) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("youtubeSongs", (ArrayList<? extends Parcelable>) songsListPlayable);
            intent.putExtra("pos", position);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (getActivity() instanceof MainActivity) {
            // The last flag passed on is true only for the related-video and queue modes.
            boolean isFromRelated = (type == CONSTANTS.Type.Companion.getRELATEDVIDEOSEARCH() || type == CONSTANTS.Type.Companion.getQUEUE());
            context.onItemClick(position, songsListPlayable, ad, 0, type, isFromRelated);
        }

    }

    @Override
    public void onOverflowClick(View v, final int position, YoutubeSongStatsItem youtubeSongStatsItem) {
        PopupMenu menu = new PopupMenu(getActivity(), v);
        MenuUtil.addSongMenuOptionsYouTube(getActivity(), menu, !removeFromPlaylist);

        // The row's position is captured here, and removeSongFromMenu checks it against the list
        // size again before removing.
        MenuUtil.addClickHandlerYouTube(getActivity(), youtubeSongStatsItem, playlistId, menu, item -> removeSongFromMenu(position, item));
        menu.show();
    }

    @Override
    public void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregisterReceiver in onPause; the toolbar and screen name are
        // re-applied each time the fragment is resumed.
        registerReciverIfRequired(receiver);
        themeToolbar();

        setScreenName();
    }

    /**
     * Loads the country's chart: when cached chart data exists it pages through its statistics,
     * otherwise it asks GetYTTopTracks for the chart. When the chart is later written under the
     * yt_top_songs_data preference with this country's key, onPreferenceChanged calls back here.
     */
    public void populateTopChart() {
        // Clears first, so a reload after a preference change does not add the chart twice.
        clearLists();
        if (ytTopSongsCountry == null)
            getTopChartBundle();
        if (ytTopSongsCountry != null && getActivity() != null) {
            ytTopSongsCountryData = MusicUtil.getYtSongsByCountry(ytTopSongsCountry.getKey());
            if (ytTopSongsCountryData != null && ytTopSongsCountryData.getYtTopSongs() != null) {
                startAnimation();
                // First batch ends at half the chart size, capped at 49. A 120-song chart gives
                // min(60, 49) = 49; a 30-song chart gives 15, and the next call then covers 15→30.
                topChartRequested = Math.min(ytTopSongsCountryData.getYtTopSongs().size() / 2, 49);
                callServiceStats(MusicUtil.getVideosDataById(ytTopSongsCountryData, 0, topChartRequested));
            } else {
                startAnimation();

                GetYTTopTracks getTracks = new GetYTTopTracks(getActivity());
                getTracks.queryTopSongs(ytTopSongsCountry, true);
            }
        }
    }

    /**
     * Only search, artist and genre use the query search; other types do nothing here.
     */
    public void processServiceCalling() {
        if (type == CONSTANTS.Type.Companion.getSEARCH() || type == CONSTANTS.Type.Companion.getARTIST() || type == CONSTANTS.Type.Companion.getGENRE()) {
            callService();
        }
    }


    /**
     * Search, artist and genre go to the network through processServiceCalling, related videos
     * through callServiceRelatedVideoSearch. Types in the last branch only redisplay the list
     * already held.
     */
    public void refreshAdapterItems() {
        if (type == CONSTANTS.Type.Companion.getSEARCH() ||
                type == CONSTANTS.Type.Companion.getARTIST() || type == CONSTANTS.Type.Companion.getGENRE())
            processServiceCalling();
        else if (type == CONSTANTS.Type.Companion.getRELATEDVIDEOSEARCH()) {
            callServiceRelatedVideoSearch(videoIdForRelatedSearch);
        } else {
            addNativeExpressAds();
            setAdapter();
        }
    }

    @Override
    public String screenName() {
        if (this.type == CONSTANTS.Type.Companion.getARTIST())
            return "Artist Youtube";
        else if (this.type == CONSTANTS.Type.Companion.getSEARCH())
            return "Search Youtube";
        else if (this.type == CONSTANTS.Type.Companion.getTOP_CHART())
            return "Top Chart";
        else if (this.type == CONSTANTS.Type.Companion.getGENRE())
            return "Genre Youtube";
        else
            return TAG;
    }

    /**
     * Scrolls to MusicUtil's queue position, so this fits the queue list, whose rows follow queue
     * order.
     */
    public void scrollToCurrentItem() {
        mRecyclerView.scrollToPosition(MusicUtil.getQueuePosition());
    }

    /**
     * Starts a fresh query search: an empty offset makes the first statistics reply clear both
     * lists. songsList is emptied now so the old rows disappear at once.
     */
    public void searchWithText(String query) {
        {
            offset = "";
            this.filterString = query;
            songsList.clear();
            notifyDataSetAdapter();
            refreshAdapterItems();
        }
    }

    /**
     * Hides the empty layout and shows the spinner in the accent colour. It returns early until
     * initialization has found the spinner.
     */
    public void startAnimation() {
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);

        if (progressBar == null)
            return;
        progressBar.smoothToShow();
        progressBar.setIndicatorColor(ColorUtil.getAccentColor());
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the empty layout, so showEmptyScreen has to come after this call, as it does in
     * the error handlers.
     */
    public void stopAnimation() {
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);

        if (progressBar == null)
            return;
        progressBar.smoothToHide();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Inserts one song at position in both lists and scrolls there. position must lie between 0
     * and the list size, or ArrayList.add throws.
     */
    public void updateAdapter(YoutubeSongStatsItem youtubeSongStatsItem, int position) {
        if (songsList == null || songsListPlayable == null)
            intializeLists();
        addSongsToList(youtubeSongStatsItem, position);
        mRecyclerView.scrollToPosition(position);
        notifyDataSetAdapter();
    }

    /**
     * Inserts at the same index in both lists so that positions stay aligned.
     */
    private void addSongsToList(YoutubeSongStatsItem youtubeSongStatsItem, int position) {
        if (this.songsListPlayable != null)
            this.songsListPlayable.add(position, youtubeSongStatsItem);
        if (this.songsList != null) {
            this.songsList.add(position, youtubeSongStatsItem);
        }
    }

    /**
     * Replaces the contents of both lists in place with the given songs and refreshes the adapter.
     * The parameter hides the field of the same name, so the call below appends the argument.
     */
    public void updateAdapter(List<YoutubeSongStatsItem> songsListPlayable) {
        if (songsList == null || this.songsListPlayable == null)
            intializeLists();
        if (songsList != null)
            songsList.clear();
        if (this.songsListPlayable != null)
            this.songsListPlayable.clear();
        addSongsToList(songsListPlayable);
        notifyDataSetAdapter();
    }

    /**
     * Pages through the cached top chart in batches. Each response is appended to both lists.
     * While fewer ids have been asked for than the chart lists, the next call starts where the
     * last one ended and ends at most 49 further on. With 120 chart songs, the calls go 0→49,
     * 49→98 and 98→120, then stop at 120. ytTopSongsCountryData and ytTopSongsCountry must both be
     * set before this runs, as they are on the top-chart path.
     */
    private void callServiceStats(String videoIds) {
        if (AppUtils.isOnline(false)) {
            AnalyticsManagerIns.logButtonClick("Searches", "Youtube");

            callServiceStats = HttpClient.Companion.getInstance().getYoutubeTracksStatisticsFullByQuery(videoIds);
            callServiceStats.enqueue(new Callback<GetYoutubeTracksStatsResponse>() {
                @Override
                public void onResponse(Call<GetYoutubeTracksStatsResponse> call, Response<GetYoutubeTracksStatsResponse> response) {
                    if (response.isSuccessful()) {
                        final GetYoutubeTracksStatsResponse songsStatsListResponse = response.body();
                        // Each batch is appended to both lists, so songs from all the calls build
                        // up before the adapter is refreshed.
                        addSongsToList(songsStatsListResponse.getItems());
                        // Only once the whole chart has been asked for is the adapter refreshed,
                        // the country picture updated in the "yt_top_countries" Paper book, and
                        // the songs saved under the country key.
                        if (topChartRequested >= ytTopSongsCountryData.getYtTopSongs().size()) {
                            addNativeExpressAds();
                            setAdapter();

                            // Reads the stored country list, with an empty list as default, so a
                            // missing entry means no picture is written.
                            List<YtTopSongsCountries> list = Paper.book().read("yt_top_countries", new ArrayList<YtTopSongsCountries>());
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getKey().equalsIgnoreCase(ytTopSongsCountry.getKey())) {
                                    // The country picture becomes the high thumbnail URL of the
                                    // first song in the chart.
                                    list.get(i).setPicture(songsListPlayable.get(0).getSnippet().getThumbnails().getHigh().getUrl());
                                    Paper.book().write("yt_top_countries", list);
                                    break;
                                }
                            }
                            MusicUtil.saveYtTopSongs(songsListPlayable, ytTopSongsCountry.getKey());
                        } else {
                            // The next batch starts where the last one ended.
                            int from = topChartRequested;
                            topChartRequested = Math.min(ytTopSongsCountryData.getYtTopSongs().size(), from + 49);
                            callServiceStats(MusicUtil.getVideosDataById(ytTopSongsCountryData, from, topChartRequested));
                        }
                    } else if (isAdded()) {
                        stopAnimation();
                        showEmptyScreen();
                    }

                }

                @Override
                public void onFailure(Call<GetYoutubeTracksStatsResponse> call, Throwable t) {
                    if (isAdded()) {
                        stopAnimation();
                        showEmptyScreen();
                    }
                }
            });
        } else if (isAdded()) {
            stopAnimation();
            Toast.makeText(getActivity(), getString(R.string.connection_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback shape for starting playback of a list of YouTube songs from a position, with the
     * list type and a flag passed along.
     */
    public interface YoutubeTrackListener {
        void onItemClick(int position, List<YoutubeSongStatsItem> youtubeSongStatsItems, boolean clickedOnCurrentSong, int currentDuration, int type, boolean autoPlay);
    }

}
