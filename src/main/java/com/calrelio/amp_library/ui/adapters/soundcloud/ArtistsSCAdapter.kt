package com.calrelio.amp_library.ui.adapters.soundcloud

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.ui.adapters.app.CardAdapter
import com.calrelio.amp_library.ui.adapters.app.UnifiedNativeAdViewHolder

/**
 * The artists grid. The full artist list (type LIST) has a native ad row after every spaceBwAds
 * artists, where the ad settings allow it.
 */
class ArtistsSCAdapter(activity: FragmentActivity, artists: MutableList<SingersInfo>?, private val listener: ItemListener,
                       private val spaceBwAds: Int, type: Int) : CardAdapter<SingersInfo>(activity, artists ?: ArrayList()) {

    private val ads = type == CONSTANTS.Type.LIST && spaceBwAds > 0 &&
            MusicApplication.instance.showNativeBannerListAdValidation(activity, false)

    private fun isAd(position: Int) = ads && (position + 1) % (spaceBwAds + 1) == 0

    private fun artistIndex(position: Int) = if (ads) position - position / (spaceBwAds + 1) else position

    override fun getItemCount() = if (ads) items.size + items.size / spaceBwAds else items.size

    override fun getItemViewType(position: Int) = if (isAd(position)) AD_VIEW_TYPE else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == AD_VIEW_TYPE) UnifiedNativeAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_native_ad, parent, false))
            else super.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (!isAd(position)) bindCard(holder, artistIndex(position))
    }

    override fun title(item: SingersInfo) = item.singerName

    override fun image(item: SingersInfo) = item.picture

    override fun onClick(view: View, item: SingersInfo, position: Int) = listener.onItemClick(view, item)

    interface ItemListener {
        fun onItemClick(v: View, artist: SingersInfo)
    }

    companion object {
        private const val AD_VIEW_TYPE = 1
    }
}
