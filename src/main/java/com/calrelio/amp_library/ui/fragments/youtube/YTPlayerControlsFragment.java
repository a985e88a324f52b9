/*
 * Drives a YouTube player from a custom control panel: play and pause, next, previous, shuffle,
 * repeat, a seek bar, favorite, share, add-to-playlist and fullscreen, plus a two-tab pager
 * holding the play queue and recommended videos. In fullscreen mode the player comes from this
 * fragment's own child player fragment; otherwise it comes from the player fragment of the host
 * activity. Track order and the current position live in a YTPlayerUtils helper, which either the
 * initialization callback or onItemClick creates, whichever runs first. Clicks in either list
 * arrive through onItemClick and flow into playVideo, which plays through the helper and then
 * refreshes the track info and asks the recommendations tab for related videos. Playback events
 * start and stop a 10 ms handler loop that moves the seek bar, and Rx seek bar streams, subscribed
 * in onResume and dropped in onPause, send user drags back to the player.
 */
package com.calrelio.amp_library.ui.fragments.youtube;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.jakewharton.rxbinding.widget.RxSeekBar;
import com.jakewharton.rxbinding.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStopChangeEvent;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.constants.CONSTANTS;
import com.calrelio.amp_library.firebase.FirebaseServices;
import com.calrelio.amp_library.glide.utils.GlideUtils;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem;
import com.calrelio.amp_library.ui.activities.MainActivity;
import com.calrelio.amp_library.ui.activities.VideoYTActivity;
import com.calrelio.amp_library.ui.activities.YoutubeFullScreenActivity;
import com.calrelio.amp_library.ui.adapters.app.PagerAdapter;
import com.calrelio.amp_library.ui.fragments.app.BaseFragment;
import com.calrelio.amp_library.ui.views.PlayPauseButtonView;
import com.calrelio.amp_library.ui.views.RepeatImageButton;
import com.calrelio.amp_library.ui.views.SlidingTabLayout;
import com.calrelio.amp_library.ui.views.SmoothSeekBar;
import com.calrelio.amp_library.utils.AnalyticsManagerIns;
import com.calrelio.amp_library.utils.CrashlyticsManager;
import com.calrelio.amp_library.utils.handlers.ColorUtil;
import com.calrelio.amp_library.utils.handlers.DrawableUtil;
import com.calrelio.amp_library.utils.handlers.MenuUtil;
import com.calrelio.amp_library.utils.handlers.MusicUtil;
import com.calrelio.amp_library.utils.handlers.PlaylistUtil;
import com.calrelio.amp_library.utils.handlers.StringUtils;
import com.calrelio.amp_library.utils.handlers.ThemeUtils;
import com.calrelio.amp_library.utils.handlers.YTPlayerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the YoutubeTrackListener for both of its SearchYTFragment tabs, so a click in the queue
 * or in the recommendations reaches onItemClick here.
 */
public class YTPlayerControlsFragment extends BaseFragment implements SearchYTFragment.YoutubeTrackListener {
    @Override
    public String screenName() {
        return "";
    }

    /**
     * Handed to playerFrag.initialize each time initializeYoutubePlayer finds a player fragment.
     */
    private static final String GOOGLE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Replaced by the argument list in intialization; the helper is seeded with it when the player
     * first initializes without an existing helper.
     */
    private List<YoutubeSongStatsItem> songsItems = new ArrayList<>();
    private TextView artistName, trackName;
    private ImageView backgroundView, youbtubeIcon;
    private ImageButton moreOptions, addToPlaylist, favButton, shuffleButton,
            repeatButton, fullscreenBtn;
    public RepeatImageButton nextButton, prevButton;
    public PlayPauseButtonView playPauseButtonView;
    public FrameLayout queueContainer;
    private ViewPager pager;
    public TextView currentTime, totalTime;
    /**
     * isSeeking is true between a touch start and stop on the bar; isPlayerIntialized keeps the
     * start-up playVideo from running more than once until isPlayerNull resets it.
     */
    private boolean isSeeking, fullscreen, isPlayerIntialized;
    private SmoothSeekBar seekBar;
    private RelativeLayout mp3_player_container;
    private SlidingTabLayout slidingTabLayout;
    private PagerAdapter adapter;
    private YouTubePlayer mPlayer;
    private YTPlayerUtils ytPlayerUtils;
    private YouTubePlayerSupportFragment playerFrag;
    private Handler mHandler;
    /**
     * Built anew in each onResume and unsubscribed in onPause, so seek bar streams exist only
     * while the fragment is resumed.
     */
    private CompositeSubscription subscriptions;
    private View rootView;
    /**
     * Index of the song to start with; -1 means no start song is played when the player
     * initializes.
     */
    private int pos = -1;
    private SearchYTFragment recommendedYTFragment, queueYTFragment;

    public YTPlayerControlsFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the fields, including rootView and the player
        // reference, survive recreation of the host activity.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached rootView is returned on later calls, so views are bound, listeners attached
        // and the player initialized only once per retained instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_youtube_controls, container, false);
            intialization();
        }
        return rootView;
    }

    private void intialization() {
        // The arguments are read before the tabs are built, since the recommendations tab is
        // seeded from songsItems at pos.
        songsItems = getArguments().getParcelableArrayList("youtubeSongItems");
        fullscreen = getArguments().getBoolean("fullscreen", false);
        mHandler = new Handler();
        pos = getArguments().getInt("pos");
        moreOptions = rootView.findViewById(R.id.more_options);
        adapter = new PagerAdapter(getChildFragmentManager());
        queueYTFragment = SearchYTFragment.newInstance(
                CONSTANTS.Type.Companion.getQUEUE(),
                getString(R.string.queue),
                songsItems, -1, true, true, false);
        // Tab order is queue first, recommendations second; the pager opens on the queue at index
        // 0.
        adapter.addFragment(queueYTFragment);
        intializeRecommendedFragementAdapter();
        adapter.addFragment(recommendedYTFragment);

        pager = rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(0);
        pager.setCurrentItem(0);
        slidingTabLayout = rootView.findViewById(R.id.tabs);
        slidingTabLayout.setViewPager(pager);
        addToPlaylist = rootView.findViewById(R.id.add_to_playlist);
        artistName = rootView.findViewById(R.id.text2);
        trackName = rootView.findViewById(R.id.text1);
        fullscreenBtn = rootView.findViewById(R.id.full_screen_btn);
        youbtubeIcon = rootView.findViewById(R.id.youtubeIcon);
        nextButton = rootView.findViewById(R.id.next);
        prevButton = rootView.findViewById(R.id.prev);
        mp3_player_container = rootView.findViewById(R.id.mp3_player_container);
        currentTime = rootView.findViewById(R.id.current_time);
        totalTime = rootView.findViewById(R.id.total_time);
        backgroundView = rootView.findViewById(R.id.background_view);
        queueContainer = rootView.findViewById(R.id.queue_container);
        favButton = rootView.findViewById(R.id.fav_btn);
        playPauseButtonView = rootView.findViewById(R.id.play);
        seekBar = rootView.findViewById(R.id.seekbar);
        repeatButton = rootView.findViewById(R.id.repeat);
        shuffleButton = rootView.findViewById(R.id.shuffle);
        // A range of 0 to 1000 matches the per-mille scale used by displayCurrentTime and the seek
        // conversions.
        seekBar.setMax(1000);
        // The player starts after every view is bound, because its success callback can hide
        // mp3_player_container and play a video that updates these views.
        initializeYoutubePlayer();
        addEvents();
        themeUIComponents();
    }

    /**
     * Maps progress on the 0 to 1000 scale to milliseconds as duration times progress over 1000;
     * e.g. a 200,000 ms video at progress 250 gives 200,000 * 250 / 10 / 100 = 50,000 ms. Only
     * user moves seek.
     */
    public SeekBar.OnSeekBarChangeListener mVideoSeekBarChangeListener
            = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mPlayer != null && fromUser) {
                long mVideoSeekBarProgressMs = (mPlayer.getDurationMillis() * progress / 10) / 100;
                mPlayer.seekToMillis((int) mVideoSeekBarProgressMs);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Keeps the play button and the time display in step with the player; the refresh loop runs
     * only while the video is playing or right after a seek.
     */
    public YouTubePlayer.PlaybackEventListener mPlaybackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            playbackChanged(true);
            // Starts the runnable loop, which reposts itself every 10 ms until a pause or stop
            // removes it.
            mHandler.postDelayed(runnable, 10);
            displayCurrentTime();

        }

        @Override
        public void onPaused() {
            playbackChanged(false);
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onStopped() {
            playbackChanged(false);
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onBuffering(boolean isBuffering) {

        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            // A seek restarts the loop, so the bar and time jump to the new spot even when the
            // pause handler had stopped it.
            mHandler.postDelayed(runnable, 10);
        }
    };


    /**
     * Chooses the player fragment: the child one in fullscreen mode, otherwise the one exposed by
     * the host MainActivity or VideoYTActivity. If none is found, nothing is initialized.
     */
    private void initializeYoutubePlayer() {
        if (fullscreen)
            playerFrag = (YouTubePlayerSupportFragment) getChildFragmentManager()
                    .findFragmentById(R.id.youtube_player);
        else if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getYTPlayerFragment() != null) {
            playerFrag = ((MainActivity) getActivity()).getYTPlayerFragment().getPlayerFragment();
        } else if (getActivity() != null && getActivity() instanceof VideoYTActivity && ((VideoYTActivity) getActivity()).getYTPlayerFragment() != null) {
            playerFrag = ((VideoYTActivity) getActivity()).yTPlayerFragment.getPlayerFragment();
        }

        if (playerFrag != null) {
            playerFrag.initialize(GOOGLE_API_KEY, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                    final YouTubePlayer player, boolean wasRestored) {
                    // A restored player keeps the reference already held in mPlayer.
                    if (!wasRestored) {
                        mPlayer = player;
                    }
                    // The custom-layout flag leaves the fullscreen layout to the app, rather than
                    // letting the player take over the screen on its own.
                    mPlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
                    // Inline mode hides the player's own controls so this panel drives it;
                    // fullscreen mode shows the default controls and hides the panel.
                    if (!fullscreen)
                        mPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                    else {
                        mPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                        mPlayer.setFullscreen(true);
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mp3_player_container.setVisibility(View.GONE);
                                }
                            });
                    }
                    // A helper made by an earlier onItemClick keeps the list clicked.
                    if (ytPlayerUtils == null) {
                        ytPlayerUtils = new YTPlayerUtils(mPlayer);
                        ytPlayerUtils.setSongsItems(songsItems);
                        ytPlayerUtils.makeShuffleList();
                    } else
                        ytPlayerUtils.setYouTubePlayer(mPlayer);
                    // Listeners are attached on every initialization, since each player instance
                    // needs its own.
                    mPlayer.setPlayerStateChangeListener(mPlayerStateChangeListener);
                    mPlayer.setPlaybackEventListener(mPlaybackEventListener);
                    mPlayer.setShowFullscreenButton(true);
                    // Only the first success after a start or a reset plays pos; a later
                    // re-initialization only refreshes the queue list.
                    if (!isPlayerIntialized) {
                        if (pos != -1)
                            playVideo(pos, false, 0);
                        isPlayerIntialized = true;
                    }
                    updateListOnShuffleChange();
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

                }
            });
        }
    }

    /**
     * Refreshes the track info when a video starts, and advances through the helper when one ends.
     */
    public YouTubePlayer.PlayerStateChangeListener mPlayerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onVideoStarted() {
            updateTrackInfo();
            displayCurrentTime();
        }

        @Override
        public void onVideoEnded() {
            // Auto-advance passes false to autoPlayTrackPos, so the repeat mode applies, while the
            // next and previous buttons pass true. Like those buttons, it loads the next video at
            // once from the list the shuffle mode picks, so the current song never runs ahead of
            // the video loaded.
            if (ytPlayerUtils != null)
                playVideo(ytPlayerUtils.autoPlayTrackPos(1, false), true, 0);
            else
                CrashlyticsManager.INSTANCE.reportCrash("YTPlayerUtils null onVideoEnded");
        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String videoId) {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    };

    /**
     * When the list is longer than pos, the recommendations are seeded with the id at pos; e.g. 5
     * songs and pos 2 use the third song's id. Otherwise an empty id is passed.
     */
    private void intializeRecommendedFragementAdapter() {
        if (songsItems.size() > pos)
            recommendedYTFragment = SearchYTFragment.newInstance(getString(R.string.recommendations), songsItems.get(pos).getId(), true, true, false);
        else
            recommendedYTFragment = SearchYTFragment.newInstance(getString(R.string.recommendations), "", true, true, false);

    }


    /**
     * Refresh loop: updates the time display, then reposts itself after 10 ms, so it runs until
     * removeCallbacks is called with this same instance.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            displayCurrentTime();
            mHandler.postDelayed(this, 10);
        }
    };

    /**
     * Wires each control to its handler; the shuffle and repeat handlers change the global modes
     * in MusicUtil and then redraw the button.
     */
    public void addEvents() {
        moreOptions.setOnClickListener(view -> onMoreOptionsClicked(view));
        addToPlaylist.setOnClickListener(view -> onAddToPlaylistClicked(view));
        youbtubeIcon.setOnClickListener(view -> onOpenYoutubeClicked(view));
        favButton.setOnClickListener(view -> onFavButtonClicked(view));

        fullscreenBtn.setOnClickListener(view -> onFullScreenClicked(view));
        playPauseButtonView.setOnClickListener(view -> onPlayPauseClicked(view));
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shuffle list is rebuilt before the mode flips, so turning shuffle on
                        // shows a fresh order.
                        if (!isYouTubeUtilsNull())
                            ytPlayerUtils.makeShuffleList();
                        else
                            CrashlyticsManager.INSTANCE.reportCrash("YTPlayerUtils null shuffleButton");
                        MusicUtil.toggleShuffleMode();
                        // Back in order, the position is the current song's place in songsItems.
                        if (MusicUtil.getShuffleMode() == 0 && !isYouTubeUtilsNull())
                            ytPlayerUtils.setCurrentSongPos(ytPlayerUtils.getSongsItems().indexOf(ytPlayerUtils.getCurrentSong()));
                        shuffleChanged();
                    }
                });
            }
        });
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManagerIns.logButtonClick("Repeat", "Youtube Song");
                // Cycles the global repeat mode, which the next auto-advance in onVideoEnded
                // reads; repeatChanged then redraws the icon.
                MusicUtil.cycleRepeat();
                repeatChanged();
            }
        });

        nextButton.setOnClickListener(view -> onNextClicked(view));
        prevButton.setOnClickListener(view -> onPreviousClicked(view));
    }

    /**
     * Not a pure check: when the player is missing it also destroys and drops the player fragment
     * and clears isPlayerIntialized, so the next initializeYoutubePlayer looks the fragment up
     * again and its success callback plays pos.
     */
    private boolean isPlayerNull() {
        if (mPlayer == null) {
            if (playerFrag != null)
                playerFrag.onDestroy();
            playerFrag = null;
            isPlayerIntialized = false;
            return true;
        }
        return false;
    }


    private void onPreviousClicked(View view) {
        AnalyticsManagerIns.logButtonClick("Previous", "Youtube Song");
        if (!isYouTubeUtilsNull())
            playVideo(ytPlayerUtils.autoPlayTrackPos(-1, true), true, 0);
        else
            CrashlyticsManager.INSTANCE.reportCrash("YTPlayerUtils null prevButton");
    }

    private boolean isYouTubeUtilsNull() {
        return ytPlayerUtils == null;

    }

    private void onNextClicked(View view) {
        AnalyticsManagerIns.logButtonClick("Next", "Youtube Song");
        if (!isYouTubeUtilsNull())
            playVideo(ytPlayerUtils.autoPlayTrackPos(1, true), true, 0);
        else
            CrashlyticsManager.INSTANCE.reportCrash("YTPlayerUtils null nextButton");
    }

    private void onFullScreenClicked(View view) {
        AnalyticsManagerIns.logButtonClick("Full Screen", "Youtube Song");
        openFullScreen();
    }

    private void onPlayPauseClicked(View view) {
        tooglePlayback();
    }

    private void onFavButtonClicked(View view) {
        // The favorite state is toggled in storage, and the returned state sets the icon.
        if (isPlayingSong()) {
            boolean isFav = PlaylistUtil.toggleFavoriteYoutube(ytPlayerUtils.getCurrentSong());
            updateFavButton(isFav);
        } else
            CrashlyticsManager.INSTANCE.reportCrash("YTPlayerUtils null favButton");

    }

    private void onOpenYoutubeClicked(View view) {
        AnalyticsManagerIns.logButtonClick("Open Youtube", "Youtube Song");
        openYoutubeApp();
    }

    private void onMoreOptionsClicked(View view) {
        showPopupMenuForSong(view);
    }

    private void onAddToPlaylistClicked(View view) {
        AnalyticsManagerIns.logButtonClick("Add to Playlist", "Youtube Song");
        if (isPlayingSong())
            MenuUtil.addToPlaylistDialog(getActivity(), ytPlayerUtils.getCurrentSong());
    }

    @Override
    public void onResume() {
        super.onResume();
        subscriptions = new CompositeSubscription();
        // share lets the two subscribers below use one seek bar listener instead of each binding
        // its own.
        Observable<SeekBarChangeEvent> eventObservable = RxSeekBar.changeEvents(seekBar)
                .onBackpressureLatest()
                .ofType(SeekBarChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> CrashlyticsManager.INSTANCE.reportCrash("Throwable " + e.getMessage()))
                .share();
        // This subscriber sees every event type and only tracks whether the user is holding the
        // bar.
        subscriptions.add(eventObservable.subscribe((SeekBarChangeEvent event) -> onSeekBarChangeEvent(event)));
        // Only user-driven progress events reach the seek, so the setProgress calls from
        // displayCurrentTime never trigger a seek back into the player. The 15 ms debounce turns a
        // drag into a few seeks rather than one per pixel. The debounce waits on a background
        // scheduler, so the seek is brought back to the main thread.
        subscriptions.add(eventObservable.ofType(SeekBarProgressChangeEvent.class)
                .filter(SeekBarProgressChangeEvent::fromUser)
                .debounce(15, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((SeekBarProgressChangeEvent event) -> onSeekProgressChanged(event)));

    }


    /**
     * Points the queue tab at the ordered list when shuffle is off, and at the shuffle list when
     * it is on; any other mode value leaves the tab unchanged.
     */
    public void updateListOnShuffleChange() {
        switch (MusicUtil.getShuffleMode()) {
            // shuffle off
            case 0:
                if (ytPlayerUtils != null && ytPlayerUtils.getSongsItems() != null && queueYTFragment != null)
                    queueYTFragment.updateAdapter(ytPlayerUtils.getSongsItems());
                break;
            // shuffle on
            case 1:
                if (ytPlayerUtils != null && ytPlayerUtils.getShuffleList() != null && queueYTFragment != null)
                    queueYTFragment.updateAdapter(ytPlayerUtils.getShuffleList());
                break;
        }

    }


    /**
     * Handles the song popup menu; it returns false for every item, the two handled ones included.
     */
    private boolean onMenuItemClicked(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // share
            case MenuUtil.SHARE:
                AnalyticsManagerIns.logDynamicAnswer("Share", "Song", "Youtube");
                if (isPlayingSong())
                    FirebaseServices.INSTANCE.shareDeepLink(CONSTANTS.SHARE_TYPE.Companion.getYOUTUBE_SONG(), ytPlayerUtils.getCurrentSong(), getActivity());
                break;
            // open in YouTube
            case MenuUtil.OPEN_YOUTUBE:
                AnalyticsManagerIns.logButtonClick("Open Youtube", "Youtube Song");
                openYoutubeApp();
                break;
        }
        return false;
    }

    private boolean isPlayingSong() {
        return ytPlayerUtils != null && ytPlayerUtils.getCurrentSong() != null;
    }

    @Override
    public void onPause() {
        // Pausing first stops playback while the fragment is off screen; the seek streams are
        // dropped so no seek runs until onResume subscribes again.
        pausePlayer();
        if (subscriptions != null)
            subscriptions.unsubscribe();
        super.onPause();
    }

    @Override
    public void onItemClick(int pos, List<YoutubeSongStatsItem> items, boolean clickedOnCurrentSong, int currentDuration, int fragmentType, boolean autoPlay) {

        // Creates the helper from the clicked list when the player has not made one yet.
        checkIsYouTubeUtilsNull(items);
        // A related-video click puts the chosen video at the front of the queue, the shuffle list
        // and the ordered list, then plays index 0 from currentDuration.
        if (fragmentType == CONSTANTS.Type.Companion.getRELATEDVIDEOSEARCH()) {
            if (queueYTFragment != null) {
                queueYTFragment.updateAdapter(items.get(pos), 0);
                ytPlayerUtils.getShuffleList().add(0, items.get(pos));
                ytPlayerUtils.getSongsItems().add(0, items.get(pos));
            }

            playVideo(0, autoPlay, currentDuration);
        } else {
            // The lists are rebuilt when a different song is chosen or the list length differs.
            // Clicking the current song in the same list only replays it. A copy is kept, as the
            // queue hands in its own list, which updateAdapter clears.
            if (!clickedOnCurrentSong || ytPlayerUtils.getSongsItems().size() != items.size()) {
                items = new ArrayList<>(items);
                if (queueYTFragment != null)
                    queueYTFragment.updateAdapter(items);
                ytPlayerUtils.setSongsItems(items);
                ytPlayerUtils.makeShuffleList();
                updateListOnShuffleChange();
            }
            playVideo(pos, autoPlay, currentDuration);
        }
    }

    /**
     * The helper is built with the current mPlayer, which may still be null; the initialization
     * callback later hands it the player through setYouTubePlayer.
     */
    private void checkIsYouTubeUtilsNull(List<YoutubeSongStatsItem> items) {
        if (isYouTubeUtilsNull()) {
            ytPlayerUtils = new YTPlayerUtils(mPlayer);
            ytPlayerUtils.setSongsItems(items);
            ytPlayerUtils.makeShuffleList();
        }
    }

    /**
     * Refills songsItems in place only when the sizes differ; a list of the same length with other
     * songs is left as it is.
     */
    private void checkIsSongItemsNull(List<YoutubeSongStatsItem> items) {
        if (songsItems.size() != items.size()) {
            songsItems.clear();
            songsItems.addAll(items);
        }

    }

    /**
     * Any exception from the player is swallowed, so a pause during teardown does not propagate.
     */
    private void pausePlayer() {
        try {
            if (mPlayer != null && mPlayer.isPlaying())
                mPlayer.pause();
        } catch (Exception e) {
        }
    }

    /**
     * With no player, pos is stored and the player restarts; the success callback then plays pos
     * from the start without autoplay. Otherwise the helper plays at once, and the track info and
     * related videos are refreshed on the UI thread.
     */
    private void playVideo(int pos, boolean autoplay, int currentDuration) {
        if (isPlayerNull()) {
            this.pos = pos;
            initializeYoutubePlayer();
        } else {
            AnalyticsManagerIns.logButtonClick("Total Plays", "Youtube Song");
            ytPlayerUtils.playVideo(pos, autoplay, currentDuration);
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTrackInfo();
                        if (isPlayingSong() && recommendedYTFragment != null) {
                            // Each play reseeds the recommendations tab with the id of the song
                            // that is now current.
                            recommendedYTFragment.callServiceRelatedVideoSearch(ytPlayerUtils.getCurrentSong().getId());
                        }


                    }
                });
        }
    }


    /**
     * Replays the helper's current song from currentDuration without autoplay, e.g. after the
     * fullscreen screen returns a position.
     */
    public void resumePlayer(int currentDuration) {
        playVideo(ytPlayerUtils.getCurrentSongPos(), false, currentDuration);

    }

    /**
     * Called every 10 ms while playing. The bar position is current over duration in per-mille:
     * 50,000 ms of 200,000 ms gives 50,000 * 1000 / 200,000 = 250. A zero duration returns early,
     * so the division never divides by zero.
     */
    private void displayCurrentTime() {
        try {
            if (isPlayerNull()) {
                initializeYoutubePlayer();
                return;
            }
            if (mPlayer == null || mPlayer.getDurationMillis() == 0 || ytPlayerUtils == null)
                return;


            long progress = ((long) mPlayer.getCurrentTimeMillis() * 1000) / mPlayer.getDurationMillis();
            // While the user holds the bar, the thumb stays where it is dragged.
            if (!isSeeking)
                seekBar.setProgress((int) progress);
            currentTime.setText(formatTime(mPlayer.getCurrentTimeMillis()));
            // The position is saved in the helper, and openFullScreen passes it on to the
            // fullscreen screen.
            ytPlayerUtils.setCurrent_duration(mPlayer.getCurrentTimeMillis());
        } catch (Exception e) {
        }
    }

    /**
     * Drops sub-second milliseconds, e.g. 125,900 ms becomes 125 s, before StringUtils formats it.
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;

        return StringUtils.makeTimeString(getActivity(), seconds);
    }

    public YouTubePlayer getPlayer() {
        return mPlayer;
    }


    /**
     * Returns the formatted duration, or an empty string when there is no player yet; in that case
     * it also restarts initialization.
     */
    private String displayTotalTime() {
        if (isPlayerNull()) {
            initializeYoutubePlayer();
            return "";
        }
        try {
            if (mPlayer != null ) {
                return formatTime(mPlayer.getDurationMillis());
            }

        } catch (Exception e) {
            if (isPlayerNull())
                initializeYoutubePlayer();
        }
        return "";
    }

    public void setPlayer(YouTubePlayer player) {
        mPlayer = player;
    }


    /**
     * Play when not playing and pause otherwise; errors from the player are ignored and leave the
     * button as it was.
     */
    private void tooglePlayback() {
        try {
            if (mPlayer == null)
                return;
            if (!mPlayer.isPlaying())
                mPlayer.play();
            else
                mPlayer.pause();
        } catch (Exception e) {

        }
    }

    /**
     * The menu is shown only while a current song exists, since the share and open handlers act on
     * it.
     */
    private void showPopupMenuForSong(View v) {
        if (isPlayingSong()) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            MenuUtil.addSongPlayerOptionsYouTube(getActivity(), popupMenu);
            MenuUtil.addClickHandlerYouTube(getActivity(), ytPlayerUtils.getCurrentSong(), -1, popupMenu, (MenuItem item) -> onMenuItemClicked(item));
            popupMenu.show();
        } else
            CrashlyticsManager.INSTANCE.reportCrash("YTPlayerUtils null morebutton");
    }

    private void updateFavButton(boolean isFav) {
        if (getActivity() != null) {
            if (isFav)
                favButton.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_heart_filled_));
            else
                favButton.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_heart));

        }
    }

    /**
     * Converts a debounced user drag to milliseconds. progress / 10 divides as whole numbers
     * first, so a seek lands on a whole percent: a 200,000 ms video at progress 255 gives 25, then
     * 200,000 * 25 / 100 = 50,000 ms.
     */
    private void onSeekProgressChanged(SeekBarProgressChangeEvent event) {
        if (!isPlayerNull()) {
            long progress = event.progress();
            long mVideoSeekBarProgressMs = ((mPlayer.getDurationMillis() * (progress / 10)) / 100);
            mPlayer.seekToMillis((int) mVideoSeekBarProgressMs);
        } else
            initializeYoutubePlayer();
    }

    /**
     * Marks the span of a touch, so displayCurrentTime leaves the thumb alone while the user
     * drags.
     */
    private void onSeekBarChangeEvent(SeekBarChangeEvent event) {

        if (event instanceof SeekBarStartChangeEvent) {
            isSeeking = true;
        } else if (event instanceof SeekBarStopChangeEvent) {
            isSeeking = false;
        }
    }

    /**
     * Refreshes the heart, the total time, the titles and the blurred background for the helper's
     * current song; without a current song only the total time is set.
     */
    private void updateTrackInfo() {
        checkIsFav();
        totalTime.setText(displayTotalTime());

        if (isPlayingSong()) {
            artistName.setText(ytPlayerUtils.getCurrentSong().getSnippet().getChannelTitle());
            trackName.setText(ytPlayerUtils.getCurrentSong().getSnippet().getTitle());

            // The same thumbnail URL is loaded twice, as the main request and as its thumbnail
            // request, both blurred with radius 10 and sampling 4, and faded in over 600 ms.
            Glide.with(this)
                    .load(ytPlayerUtils.getCurrentSong().getSnippet().getThumbnails().getMedium().getUrl())
                    .bitmapTransform(new BlurTransformation(getContext(), 10, 4))
                    .error(AppCompatResources.getDrawable(getActivity(), GlideUtils.getMediumPlaceHolderResId()))
                    .thumbnail(  Glide.with( this)
                            .load(ytPlayerUtils.getCurrentSong().getSnippet().getThumbnails().getMedium().getUrl())
                            .bitmapTransform(new BlurTransformation(getContext(), 10, 4))
                    )
                    .crossFade(600)
                    .into(backgroundView);
        }
    }

    public void checkIsFav() {
        if (isPlayingSong()) {
            if (PlaylistUtil.isFavoriteSongYoutube(ytPlayerUtils.getCurrentSong()))
                updateFavButton(true);
            else
                updateFavButton(false);
        }
    }

    /**
     * The shuffle and repeat icons come from the current global modes, so this panel matches the
     * modes set anywhere else.
     */
    private void themeUIComponents() {
        shuffleChanged();
        repeatChanged();
        playPauseButtonView.setColor(ColorUtil.getAccentColor());
        if (nextButton != null) {
            nextButton.setImageDrawable(DrawableUtil.getColoredStateListDrawableWithThemeColor(getContext(), AppCompatResources.getDrawable(getContext(), R.drawable.ic_next_noti), 0));
            nextButton.setImageDrawable(DrawableUtil.getColoredStateListDrawableWithThemeColor(getActivity(), nextButton.getDrawable(), 0));
        }
        if (prevButton != null)
            prevButton.setImageDrawable(DrawableUtil.getColoredStateListDrawableWithThemeColor(getContext(), AppCompatResources.getDrawable(getContext(), R.drawable.ic_back_noti), 0));
        if (seekBar != null) {
            ThemeUtils.themeSeekBar(getActivity(), seekBar, true);
        }
    }

    /**
     * isPlay() being true means the button shows the play icon, so it toggles only when it
     * disagrees with the state. The isAdded check comes first, since getString needs an attached
     * fragment.
     */
    public void playbackChanged(boolean playing) {
        if (!isAdded()) return;

        if (playing) {
            if (playPauseButtonView.isPlay()) {
                playPauseButtonView.toggle(null);
                playPauseButtonView.setContentDescription(getString(R.string.btn_pause));
            }
        } else {
            if (!playPauseButtonView.isPlay()) {
                playPauseButtonView.toggle(null);
                playPauseButtonView.setContentDescription(getString(R.string.btn_play));
            }
        }
    }

    /**
     * Sets the icon and description for the shuffle mode, then shows the matching list in the
     * queue tab.
     */
    public void shuffleChanged() {
        switch (MusicUtil.getShuffleMode()) {
            // shuffle on
            case 1:
                shuffleButton.setImageDrawable(DrawableUtil.getColoredAccentDrawableNonWhite(getActivity(), getResources().getDrawable(R.drawable.ic_shuffle)));
                shuffleButton.setContentDescription(getString(R.string.btn_shuffle_on));
                break;
            // shuffle off
            case 0:
                shuffleButton.setImageDrawable(DrawableUtil.getWhiteDrawable(getActivity(), R.drawable.ic_shuffle));
                shuffleButton.setContentDescription(getString(R.string.btn_shuffle_off));
                break;
        }
        updateListOnShuffleChange();
    }

    public void repeatChanged() {
        switch (MusicUtil.getRepeatMode()) {
            // repeat all
            case 2:
                repeatButton.setImageDrawable(DrawableUtil.getColoredAccentDrawableNonWhite(getActivity(), getResources().getDrawable(R.drawable.ic_repeat)));
                repeatButton.setContentDescription(getResources().getString(R.string.btn_repeat_all));
                break;
            // repeat current
            case 1:
                repeatButton.setImageDrawable(DrawableUtil.getColoredAccentDrawableNonWhite(getActivity(), getResources().getDrawable(R.drawable.ic_repeat_one)));
                repeatButton.setContentDescription(getResources().getString(R.string.btn_repeat_current));
                break;
            // repeat off
            case 0:
                repeatButton.setImageDrawable(DrawableUtil.getWhiteDrawable(getActivity(), R.drawable.ic_repeat));
                repeatButton.setContentDescription(getResources().getString(R.string.btn_repeat_off));
                break;
        }
    }

    /**
     * Opens the current song's watch URL, restricted to the YouTube app package.
     */
    public void openYoutubeApp() {
        if (isPlayingSong()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.youtube.com/watch?v=" + ytPlayerUtils.getCurrentSong().getId()));
            i.setPackage("com.google.android.youtube");
            startActivity(i);
        }
    }

    /**
     * onPause is run by hand to pause the player and drop the seek streams before the fullscreen
     * screen opens; the current position and video id go with it as extras, and the host activity
     * receives the result.
     */
    private void openFullScreen() {
        if (getActivity() != null && isPlayingSong()) {
            onPause();
            Intent i = new Intent(getActivity(), YoutubeFullScreenActivity.class);
            i.putExtra("duration", ytPlayerUtils.getCurrent_duration());
            i.putExtra("video_id", ytPlayerUtils.getCurrentSong().getId());
            getActivity().startActivityForResult(i, MainActivity.Companion.getYOUTUBE_FULL_SCREEN());
        } else
            CrashlyticsManager.INSTANCE.reportCrash("YTPlayerUtils null openFullScreen");
    }

    /**
     * items must be an ArrayList at runtime, as the cast for putParcelableArrayList requires; pos
     * -1 starts no song.
     */
    public static YTPlayerControlsFragment newInstance(List<YoutubeSongStatsItem> items, int pos, boolean fullscreen) {
        YTPlayerControlsFragment fragment = new YTPlayerControlsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("youtubeSongItems", (ArrayList<? extends Parcelable>) items);
        args.putInt("pos", pos);
        args.putBoolean("fullscreen", fullscreen);
        fragment.setArguments(args);
        return fragment;
    }


}
