/*
 * Tracks a playlist of YouTube songs for a YouTubePlayer: the current position and song, plus an
 * optional shuffled copy of the list. autoPlayTrackPos turns a step into a position, and
 * nextTrackToPlay maps that position to a song from songsItems or shuffleList. playVideo stores
 * both and loads the song after a delay. Repeat and shuffle modes are read from MusicUtil on each
 * call. Position, song, lists and start offset survive parceling, but the player does not.
 */
package com.calrelio.amp_library.utils.handlers;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.youtube.player.YouTubePlayer;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongItem;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

public class YTPlayerUtils implements Parcelable {

    /**
     * Index into songsItems, or into shuffleList once one is built, since makeShuffleList resets
     * it to 0.
     */
    private int currentSongPos;
    private YoutubeSongStatsItem currentSong;
    private List<YoutubeSongStatsItem> shuffleList;
    private List<YoutubeSongStatsItem> songsItems;
    public YouTubePlayer youTubePlayer;
    private int current_duration = 0;

    private Observable<Float> progressObservable;


    public YTPlayerUtils(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }


    /**
     * Returns the position counter_plus steps away but only stores it when it wraps; e.g. with 5
     * songs at position 4, +1 sets and returns 0, while at position 2, +1 returns 3 and leaves
     * currentSongPos at 2.
     */
    public int autoPlayTrackPos(int counter_plus, boolean fromShuffle) {
        int represtMode = MusicUtil.getRepeatMode();

        // Repeat mode 1 ignores the step and replays the current position.
        if (fromShuffle == false && represtMode == 1) {
            return currentSongPos;

        } else if (fromShuffle == false && represtMode == 2) {

            // In repeat mode 2, stepping past either end wraps to the other.
            if (currentSongPos + counter_plus < 0) {
                currentSongPos = songsItems.size() - 1;
                return currentSongPos;
            }

            if (currentSongPos + counter_plus >= songsItems.size()) {
                currentSongPos = 0;
                return currentSongPos;
            }

            return currentSongPos + counter_plus;

        } else if ((fromShuffle == false && represtMode == 0) || fromShuffle == true) {

            // Same wrap-around as repeat mode 2; every shuffle step comes here, whatever the
            // repeat mode.
            if (currentSongPos + counter_plus < 0) {
                currentSongPos = songsItems.size() - 1;
                return currentSongPos;
            }

            if (currentSongPos + counter_plus >= songsItems.size()) {
                currentSongPos = 0;
                return currentSongPos;
            }

            return currentSongPos + counter_plus;

        }

        // Reached only with fromShuffle false and a repeat mode other than 0, 1 or 2.
        return currentSongPos;
    }


    public YoutubeSongStatsItem getCurrentSong() {
        return currentSong;
    }

    public int getCurrentSongPos() {
        return currentSongPos;
    }

    public int getCurrent_duration() {
        return current_duration;
    }

    public List<YoutubeSongStatsItem> getShuffleList() {
        return shuffleList;
    }

    public List<YoutubeSongStatsItem> getSongsItems() {
        return songsItems;
    }

    public YouTubePlayer getYouTubePlayer() {
        return youTubePlayer;
    }

    /**
     * Calls run one at a time because of the lock on this; a null or empty songsItems leaves
     * shuffleList and the position unchanged.
     */
    public void makeShuffleList() {

        synchronized (this) {

            if (songsItems != null && !songsItems.isEmpty()) {
                shuffleList = new ArrayList<>(songsItems);

                YoutubeSongStatsItem currentSongItem = null;
                // The current song is taken out before shuffling and put back at index 0, so
                // playback continues from it at position 0; with an out-of-range position the
                // whole list is shuffled.
                if (currentSongPos >= 0 && currentSongPos < shuffleList.size())
                    currentSongItem = shuffleList.remove(currentSongPos);
                Collections.shuffle(shuffleList);
                if (currentSongItem != null)
                    shuffleList.add(0, currentSongItem);
                currentSongPos = 0;
            }
        }
    }


    /**
     * Looks up the song at _currentSongPos, returning null for -1, an index past the list end, or
     * a shuffle mode other than 0 or 1; only a shuffle rebuild changes state here.
     */
    public YoutubeSongStatsItem nextTrackToPlay(int _currentSongPos, boolean fromShuffle) {

        int shuffleMode = MusicUtil.getShuffleMode();

        if (fromShuffle == false) {
            if (_currentSongPos != -1 && songsItems.size() > _currentSongPos)
                return songsItems.get(_currentSongPos);

        } else if (shuffleMode == 1) {

            // The shuffle list is rebuilt whenever its size no longer matches songsItems. The
            // rebuilt list starts with the song at the position, which is then index 0.
            if (shuffleList == null || shuffleList.size() != songsItems.size()) {
                makeShuffleList();
                // After a rebuild the lookup uses the new position 0, not the caller's index.
                _currentSongPos = currentSongPos;
            }

            if (shuffleList.size() > _currentSongPos)
                return shuffleList.get(_currentSongPos);

        } else if (shuffleMode == 0) {

            if (_currentSongPos != -1 && songsItems.size() > _currentSongPos)
                return songsItems.get(_currentSongPos);
        }

        return null;
    }


    public void playVideo(final int _currentSongPos, final boolean fromShuffle, final int current_duration) {

        int delay = 0;

        // A plain step waits 500 ms before loading; a shuffle step is posted with no delay.
        if (fromShuffle == false)
            delay = 500;


        currentSongPos = _currentSongPos;
        currentSong = nextTrackToPlay(_currentSongPos, fromShuffle);
        // The new song starts at the offset, until the player reports where it is.
        this.current_duration = current_duration;

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The Runnable reads currentSong when it runs, so a second call within the delay
        // decides which song is loaded.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (currentSong != null) {

                            // This is the current_duration parameter, used as the start offset.
                            youTubePlayer.loadVideo(currentSong.getId(), current_duration);
                        }
                    }
                },
                delay
        );
    }


    public void setCurrentSong(YoutubeSongStatsItem currentSong) {
        this.currentSong = currentSong;
    }

    public void setCurrentSongPos(int currentSongPos) {
        this.currentSongPos = currentSongPos;
    }

    public void setCurrent_duration(int current_duration) {
        this.current_duration = current_duration;
    }

    public void setShuffleList(ArrayList<YoutubeSongStatsItem> shuffleList) {
        this.shuffleList = shuffleList;

    }

    public void setSongsItems(List<YoutubeSongStatsItem> songs) {
        this.songsItems = songs;
    }

    public void setYouTubePlayer(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Save the state of the Parcelable, write the member values of this class into a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; youTubePlayer and
        // progressObservable are not written.
        dest.writeInt(currentSongPos);
        dest.writeParcelable(currentSong, flags);
        dest.writeTypedList(shuffleList);
        dest.writeTypedList(songsItems);
        dest.writeInt(current_duration);
    }

    /**
     * Restore the member values written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in Parcel to read data from.
     */
    public YTPlayerUtils(Parcel in) {
        currentSongPos = in.readInt();
        // A restored object has a null YouTubePlayer until setYouTubePlayer is called.
        currentSong = in.readParcelable(YoutubeSongItem.class.getClassLoader());
        shuffleList = in.createTypedArrayList(YoutubeSongStatsItem.CREATOR);
        songsItems = in.createTypedArrayList(YoutubeSongStatsItem.CREATOR);
        current_duration = in.readInt();
    }

    // CREATOR is public static final field that generates instances of your Parcelable class from a Parcel.
    public static final Creator<YTPlayerUtils> CREATOR = new Creator<YTPlayerUtils>() {
        public YTPlayerUtils createFromParcel(Parcel in) {
            return new YTPlayerUtils(in);
        }

        public YTPlayerUtils[] newArray(int size) {
            return new YTPlayerUtils[size];
        }
    };

}
