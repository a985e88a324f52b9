/*
 * Shows the favourite genres as CardAdapter cards titled by name, with the icon looked up by its
 * drawable name. Taps pass the view, the genre and its position to the ItemListener.
 */
package com.calrelio.amp_library.ui.adapters.soundcloud

import android.view.View
import androidx.fragment.app.Fragment
import com.calrelio.amp_library.model.MGenre
import com.calrelio.amp_library.ui.adapters.app.CardAdapter

/**
 * The favourite genres, each with its icon.
 */
class FavGenreSCAdapter(fragment: Fragment, genres: List<MGenre>, private val listener: ItemListener) :
        CardAdapter<MGenre>(fragment.requireContext(), genres) {

    override fun title(item: MGenre) = item.name

    /**
     * getIdentifier returns 0 when this package has no drawable of that name.
     */
    override fun image(item: MGenre) = context.resources.getIdentifier(item.icon, "drawable", context.packageName)

    override fun onClick(view: View, item: MGenre, position: Int) = listener.onItemClick(view, item, position)

    interface ItemListener {
        fun onItemClick(view: View, genre: MGenre, position: Int)
    }
}
