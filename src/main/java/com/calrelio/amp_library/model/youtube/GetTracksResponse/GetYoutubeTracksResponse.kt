package com.calrelio.amp_library.model.youtube.GetTracksResponse

/**
 * A page of a YouTube Data API v3 "search" response.
 */
class GetYoutubeTracksResponse(var items: List<YoutubeSongItem>? = null, var nextPageToken: String? = null)
