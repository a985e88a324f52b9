/*
 * Feeds SingersInfo artists to CardAdapter as cards of name and picture, and mixes in ad rows
 * through NativeAdRows. NativeAdRows turns the artist count into a row count, tells ad rows from
 * card rows by position, and maps a card row back to its artist index. This adapter only inflates
 * ad holders and binds card rows through bindCard.
 */
package com.calrelio.amp_library.ui.adapters.soundcloud

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.ui.adapters.app.CardAdapter
import com.calrelio.amp_library.ui.adapters.app.NativeAdRows

/**
 * The artists grid. The full artist list (type LIST) has a native ad row after every spaceBwAds
 * artists, where the ad settings allow it.
 */
class ArtistsSCAdapter(activity: FragmentActivity, artists: MutableList<SingersInfo>?, private val listener: ItemListener,
                       spaceBwAds: Int, type: Int) : CardAdapter<SingersInfo>(activity, artists ?: ArrayList()) {

    /**
     * Ads are enabled only when both conditions hold: the adapter is of type LIST, and the
     * application's native-banner check passes for this activity.
     */
    private val adRows = NativeAdRows(spaceBwAds, type == CONSTANTS.Type.LIST &&
            MusicApplication.instance.showNativeBannerListAdValidation(activity, false))

    override fun getItemCount() = adRows.rowCount(items.size)

    override fun getItemViewType(position: Int) = adRows.viewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == NativeAdRows.AD_VIEW_TYPE) adRows.adHolder(parent) else super.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad rows are left unbound here. Card rows are bound with the artist index rather than the
        // row position, so ads above a row don't shift which artist it shows.
        if (!adRows.isAd(position)) bindCard(holder, adRows.itemIndex(position))
    }

    override fun title(item: SingersInfo) = item.singerName

    override fun image(item: SingersInfo) = item.picture

    override fun onClick(view: View, item: SingersInfo, position: Int) = listener.onItemClick(view, item)

    interface ItemListener {
        fun onItemClick(v: View, artist: SingersInfo)
    }
}
