/*
 * Shows video artists as CardAdapter cards carrying only the singer name, and hands a tapped
 * artist to the ItemListener without its view or position.
 */
package com.calrelio.amp_library.ui.adapters.youtube

import android.content.Context
import android.view.View

import com.calrelio.amp_library.model.aws.nosql.local.YoutubeArtistsData
import com.calrelio.amp_library.ui.adapters.app.CardAdapter

/**
 * Video artists as named cards.
 */
class ArtistsYoutubeAdapter(context: Context, artists: List<YoutubeArtistsData>, private val listener: ItemListener) :
        CardAdapter<YoutubeArtistsData>(context, artists) {

    override fun title(item: YoutubeArtistsData) = item.singerName

    /**
     * No picture is given for these cards, so CardAdapter gets null for every artist.
     */
    override fun image(item: YoutubeArtistsData): Any? = null

    override fun onClick(view: View, item: YoutubeArtistsData, position: Int) = listener.onItemClick(item)

    interface ItemListener {
        fun onItemClick(artist: YoutubeArtistsData)
    }
}
