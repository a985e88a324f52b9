/*
 * Shows chart countries as CardAdapter cards titled by name, with their picture. A tap passes the
 * country and its view to the ItemListener, without its position.
 */
package com.calrelio.amp_library.ui.adapters.youtube

import android.content.Context
import android.view.View

import com.calrelio.amp_library.model.aws.nosql.local.YtTopSongsCountries
import com.calrelio.amp_library.ui.adapters.app.CardAdapter

/**
 * The chart countries, each with its picture and name.
 */
class YtTopCountriesAdapter(context: Context, countries: List<YtTopSongsCountries>, private val listener: ItemListener) :
        CardAdapter<YtTopSongsCountries>(context, countries) {

    override fun title(item: YtTopSongsCountries) = item.name

    override fun image(item: YtTopSongsCountries) = item.picture

    override fun onClick(view: View, item: YtTopSongsCountries, position: Int) = listener.onItemClick(view, item)

    interface ItemListener {
        fun onItemClick(v: View, country: YtTopSongsCountries)
    }
}
