package com.calrelio.amp_library.model.youtube.GetTracksResponse

/**
 * A YouTube Data API v3 "videos" response.
 */
class GetYoutubeTracksStatsResponse(var items: List<YoutubeSongStatsItem> = ArrayList())
