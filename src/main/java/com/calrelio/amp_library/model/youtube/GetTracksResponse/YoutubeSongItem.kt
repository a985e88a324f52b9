package com.calrelio.amp_library.model.youtube.GetTracksResponse

/**
 * One item of a "search" response.
 */
class YoutubeSongItem(var id: VideoId? = null, var snippet: Snippet? = null)

/**
 * The "id" object of a search item.
 */
class VideoId(var videoId: String? = null)
