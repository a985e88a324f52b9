/*
 * Playlist row with the fixed view type 14, showing only the name and making no image request.
 */
package com.calrelio.amp_library.ui.modelviews.local

import com.calrelio.amp_library.model.Playlist

class PlaylistView(playlist: Playlist) : LocalItemView<Playlist>(playlist, 14, null) {

    override val title get() = item.name

    override val subtitle: String? get() = null
}
