/*
 * Renders lists of video items, with NativeAdRows spacing ad rows among them. NativeAdRows gives
 * the row count from the video count, the view type of each row, and the list index behind each
 * non-ad row. onCreateViewHolder inflates either an ad holder or a video holder whose layout
 * depends on type, and onBindViewHolder fills only video holders. Taps report the list index, not
 * the row position, to YoutubeSongListener.
 */
package com.calrelio.amp_library.ui.adapters.youtube

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.glide.utils.GlideUtils
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem
import com.calrelio.amp_library.ui.adapters.app.NativeAdRows
import com.calrelio.amp_library.utils.handlers.StringUtils
import java.text.NumberFormat

/**
 * Video rows: thumbnail, title, channel with views, length and an overflow button; the spotlight's
 * favourites (type FAV_LIST) are cards of thumbnail and title. A native ad row follows every
 * spaceBwAds videos when it is above 0 (the list's screen gives 0 where its ads are off). items is
 * the caller's list, which it changes in place before notifying.
 */
class SongsYoutubeAdapter(
        queued: Boolean,
        private val context: Context,
        private val listener: YoutubeSongListener,
        private val items: List<*>,
        spaceBwAds: Int,
        private val type: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val adRows = NativeAdRows(spaceBwAds)

    override fun getItemCount() = adRows.rowCount(items.size)

    override fun getItemViewType(position: Int) = adRows.viewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == NativeAdRows.AD_VIEW_TYPE) return adRows.adHolder(parent)
        // Only FAV_LIST gets the grid card; every other type uses the list row.
        val layout = if (type == CONSTANTS.Type.FAV_LIST) R.layout.grid_item_youtube else R.layout.list_item_youtube
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad holders are not this ViewHolder type, so they are left unbound.
        if (holder !is ViewHolder) return
        val item = items[adRows.itemIndex(position)] as YoutubeSongStatsItem
        holder.title.text = item.snippet?.title
        // viewCount is a string. When it is missing or not a whole number, the line shows the
        // channel alone; otherwise a value such as "1234567" is grouped for the locale, for
        // example 1,234,567.
        val views = item.statistics?.viewCount?.toLongOrNull()
        holder.channel?.text = if (views == null) item.snippet?.channelTitle
        else context.getString(R.string.channel_views, item.snippet?.channelTitle, NumberFormat.getIntegerInstance().format(views))
        // channel and duration are typed nullable, so a layout without those views is skipped
        // here; a missing duration sets null text.
        holder.duration?.text = durationSeconds(item.contentDetails?.duration)?.let { StringUtils.makeTimeString(context, it) }
        Glide.with(context).load(item.snippet?.thumbnails?.medium?.url)
                .placeholder(GlideUtils.getMediumPlaceHolderResId())
                .into(holder.image)
        // Both taps convert the holder's current position through itemIndex, so ad rows above
        // don't offset the index; the overflow tap sends the item captured at bind.
        holder.itemView.setOnClickListener { listener.onItemClick(it, adRows.itemIndex(holder.adapterPosition), false) }
        holder.overflow.setOnClickListener { listener.onOverflowClick(it, adRows.itemIndex(holder.adapterPosition), item) }
    }

    /**
     * The seconds of an ISO 8601 duration such as "PT1H2M3S", or null.
     */
    private fun durationSeconds(duration: String?): Long? {
        if (duration == null) return null
        // Each number-and-unit pair is scaled and summed, so "PT1H2M3S" gives 3600 + 120 + 3 =
        // 3723, and a string with no such pair gives 0.
        return DURATION_PART.findAll(duration).sumOf { match ->
            match.groupValues[1].toLong() * when (match.groupValues[2]) { "H" -> 3600L; "M" -> 60L; else -> 1L }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.line_one)
        val channel: TextView? = view.findViewById(R.id.line_two)
        val duration: TextView? = view.findViewById(R.id.duration)
        val overflow: View = view.findViewById(R.id.btn_overflow)
    }

    interface YoutubeSongListener {
        fun onItemClick(v: View, position: Int, isAd: Boolean)

        fun onOverflowClick(v: View, position: Int, youtubeSongStatsItem: YoutubeSongStatsItem)
    }

    companion object {
        /**
         * Matches a run of digits followed by a single H, M or S; the P and T markers are never
         * matched.
         */
        private val DURATION_PART = Regex("(\\d+)([HMS])")
    }
}
