/*
 * Searches the local music library for the current filter text and shows matching songs, album
 * artists and albums in one list, each group under its own header. searchWithText stores the text
 * and, once the view exists, refreshAdapterItems shows a processing row, takes the first list from
 * each of three DataManagerInst relays and lifts each through a filter operator that scores items
 * against filterString on an io thread. combineLatest joins the three filtered lists in a fixed
 * order, and displayItems hands the result to the adapter on the main thread. Row clicks play
 * songs or open a detail screen, and each overflow menu routes to handleOverflowMenuItem, which
 * first turns the row into an observable list of songs.
 */
package com.calrelio.amp_library.ui.fragments.local;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.format.PrefixHighlighter;
import com.calrelio.amp_library.model.AdaptableItem;
import com.calrelio.amp_library.model.Album;
import com.calrelio.amp_library.model.AlbumArtist;
import com.calrelio.amp_library.model.Header;
import com.calrelio.amp_library.model.Playlist;
import com.calrelio.amp_library.model.Song;
import com.calrelio.amp_library.ui.activities.MainActivity;
import com.calrelio.amp_library.ui.activities.SearchActivity;
import com.calrelio.amp_library.ui.adapters.local.SearchLocalAdapter;
import com.calrelio.amp_library.ui.fragments.app.BaseFragment;
import com.calrelio.amp_library.ui.fragments.soundcloud.SearchSCFragment;
import com.calrelio.amp_library.ui.modelviews.app.EmptyView;
import com.calrelio.amp_library.ui.modelviews.app.ProcessingView;
import com.calrelio.amp_library.ui.modelviews.local.AlbumLocalView;
import com.calrelio.amp_library.ui.modelviews.local.AlbumsArtistsView;
import com.calrelio.amp_library.ui.modelviews.local.SearchLocalHeaderView;
import com.calrelio.amp_library.ui.modelviews.local.SongLocalView;
import com.calrelio.amp_library.utils.DataManagerInst;
import com.calrelio.amp_library.utils.Operators;
import com.calrelio.amp_library.utils.WrapContentLinearLayoutManager;
import com.calrelio.amp_library.utils.handlers.AppUtils;
import com.calrelio.amp_library.utils.handlers.ColorUtil;
import com.calrelio.amp_library.utils.handlers.DialogUtil;
import com.calrelio.amp_library.utils.handlers.LogUtil;
import com.calrelio.amp_library.utils.handlers.MusicUtil;
import com.calrelio.amp_library.utils.handlers.PlaylistUtil;
import com.calrelio.amp_library.utils.handlers.ResourcesUtil;
import com.calrelio.amp_library.utils.handlers.SearchesUtils;
import com.calrelio.amp_library.utils.handlers.ThemeUtils;
import com.calrelio.amp_library.utils.tagger.TaggerSongDialog;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment that acts as the adapter's SearchListener, so row and overflow clicks from
 * SearchLocalAdapter come back here; the view and its helpers are built once and reused across
 * onCreateView calls.
 */
public class SearchLocalFragment extends BaseFragment implements MusicUtil.Defs, SearchLocalAdapter.SearchListener {

    /**
     * Used both as the log tag for every failure logged here and as the value returned by
     * screenName.
     */
    private static final String TAG = "Search Local Fragment";

    private static final String ARG_PAGE_TITLE = "page_title";

    /**
     * A scored item is kept only when its score is strictly above this value, so an item scoring
     * exactly 0.7 is dropped; an empty filter bypasses the check and keeps everything.
     */
    private static final double SCORE_THRESHOLD = 0.7;

    /**
     * Current search text, read by all three filter operators while they run on an io thread;
     * searchWithText and the song filter replace null with an empty string so toUpperCase never
     * sees null.
     */
    private String filterString = "";

    private SearchLocalAdapter adapter;

    /**
     * Handle returned by adapter.setItems in displayItems, kept so the next display can cancel a
     * previous item update that is still running.
     */
    private Subscription setItemsSubscription = null;
    /**
     * Handle for the running search pipeline; refreshAdapterItems unsubscribes it before starting
     * a new search, so results from an older filter text are not shown over newer ones.
     */
    private Subscription performSearchSubscription = null;

    private FastScrollRecyclerView recyclerView;
    private RequestManager requestManager;

    /**
     * A single MultiSelector shared by every SongLocalView this fragment creates.
     */
    private MultiSelector dummySelector;
    private View view;

    private SystemBarTintManager mTintManager;
    /**
     * Parent fragment's listener, or null when the parent does not implement it; only the scroll
     * listener reads it.
     */
    private SearchSCFragment.UIComponentsListener mUIComponentsListener;

    private ProcessingView processingView;
    private EmptyView emptyView;

    private PrefixHighlighter prefixHighlighter;

    /**
     * The three header rows are created once in onCreateView and reused by every search, each
     * placed at the front of its group only when that group has matches.
     */
    private SearchLocalHeaderView songsHeader;
    private SearchLocalHeaderView albumsHeader;
    private SearchLocalHeaderView artistsHeader;

    public SearchLocalFragment() {
    }

    /**
     * Shows a finished search result; an empty result is replaced by the single empty-state row so
     * the list never goes blank. Any earlier setItems work is cancelled first, the adapter is
     * created if it is still missing, and the list is scrolled back to the top so the best matches
     * are visible.
     */
    private void displayItems(List<AdaptableItem> adaptableItems) {

        if (adaptableItems.isEmpty()) {

            adaptableItems.add(emptyView);
        }

        if (setItemsSubscription != null) {
            setItemsSubscription.unsubscribe();
        }

        if (adapter == null) {

            setAdapter();
        }

        if (adapter != null) {

            setItemsSubscription = adapter.setItems(adaptableItems);

            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Operator used with lift in refreshAdapterItems; each subscription gets a fresh inner
     * subscriber from createSongFilter, which turns the relay's song list into header plus song
     * rows.
     */
    public Observable.Operator<List<AdaptableItem>, List<Song>> songFilterOperator = this::createSongFilter;

    /**
     * Wraps the downstream subscriber: completion and errors pass straight through, while each
     * song list is scored, filtered, ordered and turned into views before being forwarded.
     */
    private Subscriber createSongFilter(Subscriber subscriber) {

        return new Subscriber<List<Song>>() {

            // Scores a song against filterString using its title, album name, artist name and
            // album artist name together.
            private SearchesUtils.JaroWinklerObject<Song> toSongSearchObject(Song song) {

                return new SearchesUtils.JaroWinklerObject<>(
                        song,
                        filterString,
                        song.name,
                        song.albumName,
                        song.artistName,
                        song.albumArtistName);
            }

            private boolean passesFilter(SearchesUtils.JaroWinklerObject<Song> object) {

                return object.score > SCORE_THRESHOLD || TextUtils.isEmpty(filterString);
            }

            // Builds the row view and hands it the uppercased filter characters so the highlighter
            // can mark the matching prefix.
            private SongLocalView createSongView(char[] chars, Song song) {

                SongLocalView songLocalView = new SongLocalView(song, dummySelector, requestManager);

                songLocalView.setPrefix(prefixHighlighter, chars);

                return songLocalView;
            }

            @Override
            public void onCompleted() {

                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {

                subscriber.onError(e);
            }

            @Override
            public void onNext(List<Song> songList) {

                if (filterString == null) {

                    filterString = "";
                }

                // Uppercased once per emission and shared by every row built from this list.
                final char[] chars = filterString.toUpperCase().toCharArray();

                List<Album> albums = Operators.songsToAlbums(songList);
                Collections.sort(albums, Album::compareTo);

                List<AlbumArtist> albumArtists = Operators.albumsToAlbumArtists(albums);
                Collections.sort(albumArtists, AlbumArtist::compareTo);

                // Stops before the scoring work when the search was cancelled while the preceding
                // steps ran.
                if (isUnsubscribed()) {

                    return;
                }

                // Songs without a title are dropped before scoring. The list is sorted by the
                // song's natural order and then by score from high to low, so the score sort sets
                // the final order and the earlier sort only matters among equal scores. For
                // example, with scores 0.9, 0.75 and 0.6 and a non-empty filter, the 0.6 song is
                // dropped and the 0.9 song comes first.
                List<Song> songs = Stream.of(songList)
                        .filter(song -> song.name != null)
                        .map(this::toSongSearchObject)
                        .filter(this::passesFilter)
                        .sorted((object1, object2) -> object1.object.compareTo(object2.object))
                        .sorted((object1, object2) -> Double.compare(object2.score, object1.score))
                        .map(object -> object.object)
                        .collect(Collectors.toList());

                List<AdaptableItem> adaptableItems = Stream.of(songs)
                        .map(song -> (AdaptableItem) createSongView(chars, song))
                        .collect(Collectors.toList());

                // The header goes in only when at least one song matched, so a group with no hits
                // takes no space.
                if (!adaptableItems.isEmpty()) {

                    adaptableItems.add(0, songsHeader);
                }

                // Emits only while the downstream subscriber is still listening, so a cancelled
                // search does not deliver a stale list.
                if (!subscriber.isUnsubscribed()) {

                    subscriber.onNext(adaptableItems);
                }
            }
        };
    }

    /**
     * Operator for the albums relay; createAlbumFilter turns each album list into header plus
     * album rows with the same threshold and ordering rules as songs.
     */
    public Observable.Operator<List<AdaptableItem>, List<Album>> albumFilterOperator = this::createAlbumFilter;

    private Subscriber createAlbumFilter(Subscriber subscriber) {

        return new Subscriber<List<Album>>() {

            // Albums are scored on their own name and their album artist name.
            private SearchesUtils.JaroWinklerObject<Album> toAlbumSearchObject(Album album) {

                return new SearchesUtils.JaroWinklerObject<>(
                        album,
                        filterString,
                        album.name,
                        album.albumArtistName);
            }

            private boolean passesFilter(SearchesUtils.JaroWinklerObject<Album> object) {

                return object.score > SCORE_THRESHOLD || TextUtils.isEmpty(filterString);
            }

            private AlbumLocalView createAlbumView(char[] chars, Album album) {

                AlbumLocalView albumLocalView = new AlbumLocalView(album, 12, requestManager);

                albumLocalView.setPrefix(prefixHighlighter, chars);

                return albumLocalView;
            }

            @Override
            public void onCompleted() {

                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {

                subscriber.onError(e);
            }

            @Override
            public void onNext(List<Album> albumList) {

                // Unlike the song filter, this step has no null guard and relies on filterString
                // having been set to a non-null value already.
                final char[] chars = filterString.toUpperCase().toCharArray();

                // Sorts the relay's own list in place before the stream re-sorts the filtered
                // copy.
                Collections.sort(albumList, Album::compareTo);

                if (isUnsubscribed()) {

                    return;
                }

                // Albums with no name are skipped; the rest are scored, filtered against the
                // threshold, ordered by natural order and then by descending score, and mapped
                // straight to views.
                List<AdaptableItem> adaptableItems = Stream.of(albumList)
                        .filter(album -> album.name != null)
                        .map(this::toAlbumSearchObject)
                        .filter(this::passesFilter)
                        .sorted((object1, object2) -> object1.object.compareTo(object2.object))
                        .sorted((object1, object2) -> Double.compare(object2.score, object1.score))
                        .map(object -> object.object)
                        .map(album -> (AdaptableItem) createAlbumView(chars, album))
                        .collect(Collectors.toList());

                if (!adaptableItems.isEmpty()) {

                    adaptableItems.add(0, albumsHeader);
                }

                if (!subscriber.isUnsubscribed()) {

                    subscriber.onNext(adaptableItems);
                }
            }
        };
    }

    /**
     * Operator for the album artists relay, built by createAlbumArtistFilter with the same
     * filtering and ordering as the other two groups.
     */
    public Observable.Operator<List<AdaptableItem>, List<AlbumArtist>> artistFilterOperator = this::createAlbumArtistFilter;

    private Subscriber createAlbumArtistFilter(Subscriber subscriber) {

        return new Subscriber<List<AlbumArtist>>() {

            // An album artist is scored on its name alone.
            private SearchesUtils.JaroWinklerObject<AlbumArtist> toArtistSearchObject(AlbumArtist albumArtist) {

                return new SearchesUtils.JaroWinklerObject<>(
                        albumArtist,
                        filterString,
                        albumArtist.name);
            }

            private boolean passesFilter(SearchesUtils.JaroWinklerObject<AlbumArtist> object) {

                return object.score > SCORE_THRESHOLD || TextUtils.isEmpty(filterString);
            }

            private AdaptableItem createArtistView(char[] chars, AlbumArtist albumArtist) {

                AlbumsArtistsView artistView = new AlbumsArtistsView(albumArtist, 6, requestManager);

                artistView.setPrefix(prefixHighlighter, chars);

                return artistView;
            }

            @Override
            public void onCompleted() {

                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {

                subscriber.onError(e);
            }

            @Override
            public void onNext(List<AlbumArtist> albumArtistList) {

                final char[] chars = filterString.toUpperCase().toCharArray();

                Collections.sort(albumArtistList, AlbumArtist::compareTo);

                if (isUnsubscribed()) {

                    return;
                }

                // Same steps as the album stream: skip unnamed entries, score, keep those above
                // the threshold or all when the filter is empty, then order with the highest score
                // first.
                List<AdaptableItem> adaptableItems = Stream.of(albumArtistList)
                        .filter(albumArtist -> albumArtist.name != null)
                        .map(this::toArtistSearchObject)
                        .filter(this::passesFilter)
                        .sorted((object1, object2) -> object1.object.compareTo(object2.object))
                        .sorted((object1, object2) -> Double.compare(object2.score, object1.score))
                        .map(object -> object.object)
                        .map(albumArtist -> createArtistView(chars, albumArtist))
                        .collect(Collectors.toList());

                if (!adaptableItems.isEmpty()) {

                    adaptableItems.add(0, artistsHeader);
                }

                if (!subscriber.isUnsubscribed()) {

                    subscriber.onNext(adaptableItems);
                }
            }
        };
    }

    /**
     * Reads the Playlist stored as a Serializable extra under the key playlist in the clicked menu
     * item's intent and adds the songs to it.
     */
    private void addToSelectedPlaylist(MenuItem menuItem, List<Song> songs) {

        Playlist playlist = (Playlist) menuItem.getIntent().getSerializableExtra("playlist");
        PlaylistUtil.addToPlaylist(getActivity(), playlist, songs);
    }

    private void addToQueue(List<Song> songs) {

        MusicUtil.addToQueue(getActivity(), songs);
    }

    /**
     * Passed to MusicUtil.playAll as the callback to run when there is nothing to play.
     */
    private void showEmptyPlaylistToast() {

        String message = getString(R.string.emptyplaylist);

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The search text is stored under the key filterString, which onCreate reads back with the
     * same literal key; the page title goes under ARG_PAGE_TITLE.
     */
    public static SearchLocalFragment newInstance(String pageTitle, String searchText) {

        Bundle arguments = new Bundle();

        SearchLocalFragment fragment = new SearchLocalFragment();

        arguments.putString(SearchLocalFragment.ARG_PAGE_TITLE, pageTitle);
        arguments.putString("filterString", searchText);

        fragment.setArguments(arguments);

        return fragment;
    }

    private void playAll(List<Song> songs) {

        MusicUtil.playAll(getActivity(), songs, this::showEmptyPlaylistToast);
    }

    private void playNext(List<Song> songs) {

        MusicUtil.playNext(getActivity(), songs);
    }

    /**
     * Starts a new search for the current filterString. A processing row is shown straight away,
     * and the previous search is cancelled so that only the latest text can reach displayItems.
     */
    private void refreshAdapterItems() {

        if (adapter == null) {

            setAdapter();
        }

        if (adapter != null) {

            adapter.setItems(Collections.singletonList(processingView));
        }

        if (performSearchSubscription != null) {

            performSearchSubscription.unsubscribe();
        }

        // Each relay is cut to its first emission, so every source emits once and combineLatest
        // calls the combiner once, after all three filtered lists exist. The joined list is always
        // songs, then album artists, then albums; for example, 2 matching songs, 0 artists and 1
        // album give header, song, song, header, album. Filtering runs on an io thread and display
        // on the main thread; errors are only logged, which leaves the processing row on screen.
        performSearchSubscription = Observable.combineLatest(
                DataManagerInst.getInstance().getSongsRelay().first().lift(songFilterOperator),
                DataManagerInst.getInstance().getAlbumArtistsRelay().first().lift(artistFilterOperator),
                DataManagerInst.getInstance().getAlbumsRelay().first().lift(albumFilterOperator),
                (songAdaptableItems, albumArtistAdaptableItems, albumAdaptableItems) -> {

                    List<AdaptableItem> allAdaptableItems = new ArrayList<>();

                    allAdaptableItems.addAll(songAdaptableItems);
                    allAdaptableItems.addAll(albumArtistAdaptableItems);
                    allAdaptableItems.addAll(albumAdaptableItems);

                    return allAdaptableItems;

                })
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::displayItems,
                        e -> LogUtil.logException(TAG, "Failed to set Adapter", e));
    }

    /**
     * Creates a new adapter, registers this fragment for its click callbacks and attaches it to
     * the list with a vertical layout manager.
     */
    private void setAdapter() {

        adapter = new SearchLocalAdapter();
        adapter.setListener(this);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void showCreatePlaylistDialog(List<Song> songs) {

        PlaylistUtil.createPlaylistDialog(getActivity(), songs);
    }

    private void showEmptySelectionToast() {

        String message = getString(R.string.emptyplaylist);

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles one overflow menu choice for a song, album artist or album row. The row is first
     * turned into an observable list of songs: a lone song is wrapped in a one-element list, while
     * albums and artists supply their own song observable. Each action subscribes on an io thread
     * and acts on the main thread. Returns true when the id is handled and false for any other id.
     */
    private boolean handleOverflowMenuItem(Object object, MenuItem item) {

        Observable<List<Song>> songListRelay = null;

        if (object instanceof Song) {

            songListRelay = Observable.just(Collections.singletonList((Song) object));

        } else if (object instanceof AlbumArtist) {

            songListRelay = ((AlbumArtist) object).getSongsObservable();

        } else if (object instanceof Album) {

            songListRelay = ((Album) object).getSongsObservable();
        }

        // The ids match those added in onOverflowClick; the cases for playlists, ringtone and tag
        // editor handle ids that this fragment does not add itself.
        switch (item.getItemId()) {

            // Play next
            case 1:

                songListRelay.onBackpressureDrop()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::playNext,
                                e -> LogUtil.logException(TAG, "Failed to play next", e));

                return true;

            // New playlist
            case 5:

                songListRelay.onBackpressureDrop()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showCreatePlaylistDialog,
                                e -> LogUtil.logException(TAG, "Failed to new playlist", e));

                return true;

            // Playlist selected
            case 4:

                songListRelay.onBackpressureDrop()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(songs -> addToSelectedPlaylist(item, songs),
                                e -> LogUtil.logException(TAG, "Failed to selected playlist", e));

                return true;

            // Play all
            case 6:

                songListRelay.onBackpressureDrop()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::playAll,
                                e -> LogUtil.logException(TAG, "Failed to play selection songs", e));

                return true;

            // Add to queue
            case 13:

                songListRelay.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::addToQueue,
                                e -> LogUtil.logException(TAG, "Failed to queue", e));

                return true;

            // Set ringtone
            case 3:

                // The row object is cast to Song here, so this action only works for song rows.
                AppUtils.setRingtone(getActivity(), (Song) object);

                return true;

            // Delete item
            case 18:

                // The delete dialog gets the song observable itself rather than a resolved list;
                // its message and the name shown are picked below from the row type.
                DialogUtil.DeleteDialogBuilder deleteDialogBuilder = new DialogUtil.DeleteDialogBuilder()
                        .context(getActivity())
                        .songsToDelete(songListRelay);

                if (object instanceof Song) {

                    deleteDialogBuilder
                            .singleMessageId(R.string.delete_song_desc)
                            .multipleMessage(R.string.delete_song_desc_multiple)
                            .itemNames(Collections.singletonList(((Song) object).name));

                } else if (object instanceof AlbumArtist) {

                    deleteDialogBuilder
                            .singleMessageId(R.string.delete_album_artist_desc)
                            .multipleMessage(R.string.delete_album_artist_desc_multiple)
                            .itemNames(Collections.singletonList(((AlbumArtist) object).name));

                } else if (object instanceof Album) {

                    deleteDialogBuilder
                            .singleMessageId(R.string.delete_album_desc)
                            .multipleMessage(R.string.delete_album_desc_multiple)
                            .itemNames(Collections.singletonList(((Album) object).name));
                }

                deleteDialogBuilder.build().show();

                return true;

            // Tag editor
            case 22:

                // The row object is passed on as a Serializable, so the model type must implement
                // Serializable for this cast to succeed.
                TaggerSongDialog.newInstance((Serializable) object)
                        .show(getActivity().getSupportFragmentManager());

                return true;
        }

        // Returning false lets the menu treat the item as not handled, for example the
        // add-to-playlist entry that only opens its submenu.
        return false;
    }

    /**
     * A parent that does not implement the listener leaves the field unset, and a null parent
     * casts to null without an exception, so in both cases scroll events are not forwarded.
     */
    public void onAttachToParentFragment(Fragment parentFragment) {

        try {
            mUIComponentsListener = (SearchSCFragment.UIComponentsListener) parentFragment;
        } catch (final ClassCastException e) {
            /* The hosting fragment does not implement the UIComponentsListener interface. Ignore it. */
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Called in onCreate so the listener is known before the view and its scroll listener
        // exist.
        onAttachToParentFragment(getParentFragment());

        // The search text given to newInstance is the first one searched.
        if (getArguments() != null) {

            // Defaults to an empty string when the key is missing, so the first search shows every
            // item.
            filterString = getArguments().getString("filterString", "");
        }
    }

    /**
     * The view is inflated and set up only on the first call; later calls return the cached view
     * without starting a new search. Fields used by the filter operators, such as requestManager,
     * dummySelector, the headers and the highlighter, are set before searchWithText runs, because
     * the search builds rows from them on another thread.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (view == null) {

            view = inflater.inflate(R.layout.fragment_search_local, container, false);

            recyclerView = view.findViewById(R.id.recyclerView);

            processingView = new ProcessingView();
            emptyView = new EmptyView(R.string.empty_search);
            // The empty-state row is given a fixed height of 96 converted to pixels.
            emptyView.setHeight(ResourcesUtil.toPixels(96.0F));

            addEvents();

            setAdapter();

            ThemeUtils.themeRecyclerView(recyclerView);

            recyclerView.setThumbColor(ColorUtil.getAccentColor());

            if (requestManager == null) {

                requestManager = Glide.with(getActivity());
            }

            dummySelector = new MultiSelector();

            songsHeader = new SearchLocalHeaderView(new Header(getString(R.string.tracks_title)));
            albumsHeader = new SearchLocalHeaderView(new Header(getString(R.string.albums_title)));
            artistsHeader = new SearchLocalHeaderView(new Header(getString(R.string.artists_title)));

            prefixHighlighter = new PrefixHighlighter(getActivity());

            // Runs last so the search starts only after every field it reads has been set up.
            searchWithText(filterString);
        }

        return view;
    }

    /**
     * Albums and album artists open a detail fragment through whichever activity hosts this
     * fragment. A song click plays every song currently in the list in list order, starting at the
     * clicked one: with rows header, songA, songB, header, artist, clicking songB gives the list
     * songA, songB and start index 1. If the same song appears twice, the later position wins.
     */
    @Override
    public void onItemClick(View view, int position, Object object) {

        if (object instanceof AlbumArtist || object instanceof Album) {

            Fragment detail = DetailViewFragment.newInstance((Serializable) object);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).swapFragments(detail, true, "SearchTabFragment");
            } else {
                ((SearchActivity) getActivity()).swapFragments(detail, true);
            }

        } else if (object instanceof Song) {

            List<Song> songList = new ArrayList<>();

            int selectedSongIndex = 0;

            // Walks every adapter row, skipping headers and non-song rows, so the play queue
            // matches the songs as displayed.
            int itemCount = adapter.getItemCount();

            for (int x = 0; x < itemCount; x++) {

                Object listObject = adapter.getItem(x);

                if (listObject != null && listObject instanceof Song) {

                    songList.add((Song) listObject);

                    if (listObject.equals(object)) {

                        selectedSongIndex = songList.size() - 1;
                    }
                }
            }

            MusicUtil.playAll(getActivity(), songList, selectedSongIndex, false, () -> showEmptySelectionToast());
        }
    }

    /**
     * Builds the popup for one row: a play-all entry for artists and albums, a play-next entry for
     * songs, then a playlist submenu filled by PlaylistUtil, add to queue and delete. The ids
     * given here are the ones handleOverflowMenuItem switches on, so changing one side means
     * changing the other.
     */
    @Override
    public void onOverflowClick(View v, final int position, Object object) {

        PopupMenu menu = new PopupMenu(getActivity(), v);

        if (object instanceof AlbumArtist) {

            menu.getMenu().add(0, 6, 0, R.string.play_selection);
        } else if (object instanceof Album) {

            menu.getMenu().add(0, 6, 0, R.string.play_selection);
        } else if (object instanceof Song) {

            menu.getMenu().add(0, 1, 0, R.string.play_next);
        }

        // Submenu id 2 has no case in handleOverflowMenuItem, so tapping the entry itself returns
        // false and only opens the submenu.
        SubMenu subMenu = menu.getMenu().addSubMenu(0, 2, 1, R.string.add_to_playlist);

        PlaylistUtil.makePlaylistMenu(getActivity(), subMenu, 0);

        menu.getMenu().add(0, 13, 2, R.string.add_to_queue);

        menu.getMenu().add(0, 18, 6, R.string.delete_item);

        menu.setOnMenuItemClickListener(item -> handleOverflowMenuItem(object, item));

        menu.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds the scroll listener that forwards each vertical scroll distance to the parent's
     * listener, when one is attached.
     */
    private void addEvents() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Passes each vertical scroll delta to the parent's listener, when there is one.
                if (mUIComponentsListener != null) {
                    mUIComponentsListener.processScrollForKeyboardBtn(dy);
                }
            }
        });
    }

    /**
     * Stores the new text, with null turned into an empty string, and searches at once only if the
     * view already exists. Before that, onCreateView starts the search itself using the stored
     * text.
     */
    public void searchWithText(String filterString) {

        this.filterString = filterString;

        if (this.filterString == null) {

            this.filterString = "";
        }

        if (recyclerView != null) {

            refreshAdapterItems();
        }
    }

    /**
     * Returns the same TAG used for logging as this screen's name.
     */
    @Override
    public String screenName() {

        return TAG;
    }
}
