package com.calrelio.amp_library.utils.handlers;

import android.text.TextUtils;

import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem;
import com.calrelio.amp_library.paper.models.YTTopCountryData;

import java.util.ArrayList;
import java.util.List;

import io.paperdb.Paper;

public class MusicUtil {

    /**
     * Paper key prefix of a country's chart: the video ids, and the videos once fetched.
     */
    public static final String YT_TOP_SONGS = "yt_top_songs_";

    public static YTTopCountryData getYtSongsByCountry(String key) {
        return Paper.book().read(YT_TOP_SONGS + key, null);
    }

    public static boolean isYtTopSongsDataExist(String key) {
        return Paper.book().contains(YT_TOP_SONGS + key);
    }

    /**
     * The ids of the chart's entries from "from" up to, not including, "to", comma-joined.
     */
    public static String getVideosDataById(YTTopCountryData data, int from, int to) {
        List<String> ids = data.getYtTopSongs();
        return TextUtils.join(",", ids.subList(from, Math.min(to, ids.size())));
    }

    public static void saveYtTopSongs(List<YoutubeSongStatsItem> items, String key) {
        YTTopCountryData data = getYtSongsByCountry(key);
        data.setYoutubeSongStatsItems(new ArrayList<>(items));
        Paper.book().write(YT_TOP_SONGS + key, data);
    }
}
