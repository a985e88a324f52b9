package com.calrelio.amp_library.paper.models

import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem

/**
 * One country's chart: its video ids, and the videos once fetched.
 */
class YTTopCountryData(
        var ytTopSongs: List<String>? = null,
        var youtubeSongStatsItems: List<YoutubeSongStatsItem> = ArrayList()
)
