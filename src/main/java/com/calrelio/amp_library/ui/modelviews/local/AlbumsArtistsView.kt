/*
 * Album artist row that shows only the name: no subtitle, and it keeps the base's null art.
 */
package com.calrelio.amp_library.ui.modelviews.local

import com.bumptech.glide.RequestManager
import com.calrelio.amp_library.model.AlbumArtist

class AlbumsArtistsView(albumArtist: AlbumArtist, viewType: Int, requestManager: RequestManager) :
        LocalItemView<AlbumArtist>(albumArtist, viewType, requestManager) {

    override val title get() = item.name

    override val subtitle: String? get() = null
}
