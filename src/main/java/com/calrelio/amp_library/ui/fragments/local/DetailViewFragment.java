/*
 * Shows the songs of one local album, album artist, playlist or genre, passed in as a Serializable
 * argument, under a header row with the item's name. newInstance stores the item. onCreateView
 * picks the title and song stream for the item's type, loads the songs off the main thread, keeps
 * them in songs and builds the SearchLocalAdapter rows. Taps come back through SearchListener: a
 * row tap plays the whole list from the tapped song, and the overflow offers play next or add to
 * queue.
 */
package com.calrelio.amp_library.ui.fragments.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.model.AdaptableItem;
import com.calrelio.amp_library.model.Album;
import com.calrelio.amp_library.model.AlbumArtist;
import com.calrelio.amp_library.model.Genre;
import com.calrelio.amp_library.model.Header;
import com.calrelio.amp_library.model.Playlist;
import com.calrelio.amp_library.model.Song;
import com.calrelio.amp_library.ui.adapters.local.SearchLocalAdapter;
import com.calrelio.amp_library.ui.fragments.app.BaseFragment;
import com.calrelio.amp_library.ui.modelviews.local.SearchLocalHeaderView;
import com.calrelio.amp_library.ui.modelviews.local.SongLocalView;
import com.calrelio.amp_library.utils.WrapContentLinearLayoutManager;
import com.calrelio.amp_library.utils.handlers.LogUtil;
import com.calrelio.amp_library.utils.handlers.MusicUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The songs of an album, an album artist, a playlist or a genre of the device; a tap plays them from
 * that song.
 */
public class DetailViewFragment extends BaseFragment implements SearchLocalAdapter.SearchListener {

    private static final String TAG = "DetailViewFragment";

    private static final String ARG_ITEM = "item";

    /**
     * Holds the songs of the last emission in row order, without the header; playback reads this
     * list, not the adapter.
     */
    private final List<Song> songs = new ArrayList<>();

    /**
     * Held so onDestroyView can stop the load.
     */
    private Subscription subscription;

    public static Fragment newInstance(Serializable item) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_ITEM, item);
        DetailViewFragment fragment = new DetailViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_local, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        SearchLocalAdapter adapter = new SearchLocalAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // The argument must be present, as newInstance puts it there. Any type other than Album,
        // AlbumArtist or Playlist goes down the Genre branch.
        Serializable item = getArguments().getSerializable(ARG_ITEM);
        String title;
        Observable<List<Song>> songsObservable;
        if (item instanceof Album) {
            title = ((Album) item).name;
            songsObservable = ((Album) item).getSongsObservable();
        } else if (item instanceof AlbumArtist) {
            title = ((AlbumArtist) item).name;
            songsObservable = ((AlbumArtist) item).getSongsObservable();
        } else if (item instanceof Playlist) {
            title = ((Playlist) item).name;
            songsObservable = ((Playlist) item).getSongsObservable();
        } else {
            title = ((Genre) item).name;
            songsObservable = ((Genre) item).getSongsObservable();
        }

        RequestManager requestManager = Glide.with(this);
        // One selector is shared by every song row of this list.
        MultiSelector selector = new MultiSelector();
        // The query runs on the io scheduler, and its results arrive on the main thread, where
        // songs and the rows are touched.
        subscription = songsObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Each emission replaces the list rather than adding to it, so a repeated
                    // emission doesn't duplicate songs.
                    songs.clear();
                    songs.addAll(list);
                    List<AdaptableItem> rows = new ArrayList<>();
                    // The header takes row 0, so song i sits at row i + 1.
                    rows.add(new SearchLocalHeaderView(new Header(title)));
                    for (Song song : list) rows.add(new SongLocalView(song, selector, requestManager));
                    adapter.setItems(rows);
                }, e -> LogUtil.logException(TAG, "Failed to list the songs", e));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops further emissions once the view is gone, so none reaches a detached adapter.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View v, int position, Object item) {
        // The start index comes from the item itself, not the row position: indexOf gives the
        // song's place in songs, and an item not found gives -1, which is clamped to 0 so playback
        // starts at the first song.
        MusicUtil.playAll(getActivity(), songs, Math.max(0, songs.indexOf(item)), false,
                () -> Toast.makeText(getActivity(), R.string.emptyplaylist, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onOverflowClick(View v, int position, Object item) {
        // The menu item ids are set here: id 1 plays the song next, and any other id adds it to
        // the queue.
        List<Song> song = Collections.singletonList((Song) item);
        PopupMenu menu = new PopupMenu(getActivity(), v);
        menu.getMenu().add(0, 1, 0, R.string.play_next);
        menu.getMenu().add(0, 13, 1, R.string.add_to_queue);
        menu.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == 1) MusicUtil.playNext(getActivity(), song);
            else MusicUtil.addToQueue(getActivity(), song);
            return true;
        });
        menu.show();
    }

    @Override
    public String screenName() {
        return TAG;
    }
}
