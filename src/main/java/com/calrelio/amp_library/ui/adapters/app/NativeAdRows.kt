package com.calrelio.amp_library.ui.adapters.app

import android.view.LayoutInflater
import android.view.ViewGroup
import com.calrelio.amp_library.R

/**
 * Where a list's native ad rows go: one after every spaceBwAds items, when the ads are shown and
 * spaceBwAds is above 0.
 */
class NativeAdRows(private val spaceBwAds: Int, shown: Boolean = true) {

    private val shown = shown && spaceBwAds > 0

    fun isAd(position: Int) = shown && (position + 1) % (spaceBwAds + 1) == 0

    /**
     * The index in the items of the row at position.
     */
    fun itemIndex(position: Int) = if (shown) position - position / (spaceBwAds + 1) else position

    fun rowCount(items: Int) = if (shown) items + items / spaceBwAds else items

    fun viewType(position: Int) = if (isAd(position)) AD_VIEW_TYPE else 0

    fun adHolder(parent: ViewGroup) =
            UnifiedNativeAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_native_ad, parent, false))

    companion object {
        const val AD_VIEW_TYPE = 1
    }
}
