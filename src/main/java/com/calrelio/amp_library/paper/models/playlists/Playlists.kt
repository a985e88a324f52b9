package com.calrelio.amp_library.paper.models.playlists

/**
 * The user's online playlists.
 */
class Playlists(var playlistObjects: MutableList<PlaylistObject> = ArrayList())
