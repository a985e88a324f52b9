/*
 * Album row for the device's library: the album name, the album artist, and the art looked up by
 * album id.
 */
package com.calrelio.amp_library.ui.modelviews.local

import com.bumptech.glide.RequestManager
import com.calrelio.amp_library.model.Album

class AlbumLocalView(album: Album, viewType: Int, requestManager: RequestManager) : LocalItemView<Album>(album, viewType, requestManager) {

    override val title get() = item.name

    override val subtitle get() = item.albumArtistName

    override val art get() = albumArt(item.id)
}
