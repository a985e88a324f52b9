/*
 * Binds video playlists to list_item_youtube rows: the name, a plural video count, and a thumbnail
 * loaded with Glide from the first video's medium thumbnail. Row taps and overflow taps go to
 * PlaylistYoutubeItemListener with the playlist, the view and the current adapter position.
 * Subclasses can override showOverflow to hide the overflow button and keep the rest of the row.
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
import com.calrelio.amp_library.glide.utils.GlideUtils
import com.calrelio.amp_library.paper.models.playlists.PlaylistObject

/**
 * Video playlists: the first video's thumbnail, the name and the number of videos.
 */
open class PlaylistYoutubeAdapter(
        private val context: Context,
        private val playlists: List<PlaylistObject>,
        private val listener: PlaylistYoutubeItemListener
) : RecyclerView.Adapter<PlaylistYoutubeAdapter.ViewHolder>() {

    /**
     * Read on each bind. A subclass that returns false hides the button with GONE, so the row
     * leaves no room for it.
     */
    protected open val showOverflow = true

    override fun getItemCount() = playlists.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_youtube, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val playlist = playlists[position]
        val songs = playlist.youtubeSongs
        holder.name.text = playlist.name
        holder.count.text = context.resources.getQuantityString(R.plurals.videos_count, songs.size, songs.size)
        // The URL is null when the playlist has no videos or any link in the thumbnail chain is
        // missing; the placeholder shows while the image loads.
        Glide.with(context).load(songs.firstOrNull()?.snippet?.thumbnails?.medium?.url)
                .placeholder(GlideUtils.getMediumPlaceHolderResId()).into(holder.image)
        // adapterPosition is read at tap time, so it follows any moves made after binding.
        holder.itemView.setOnClickListener { listener.onItemClick(playlist, it, holder.adapterPosition) }
        holder.overflow.visibility = if (showOverflow) View.VISIBLE else View.GONE
        holder.overflow.setOnClickListener { listener.onOverflowClick(playlist, it, holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val name: TextView = view.findViewById(R.id.line_one)
        val count: TextView = view.findViewById(R.id.line_two)
        val overflow: View = view.findViewById(R.id.btn_overflow)
    }

    interface PlaylistYoutubeItemListener {
        fun onItemClick(playlistObject: PlaylistObject, v: View, pos: Int)

        fun onOverflowClick(playlistObject: PlaylistObject, v: View, pos: Int)
    }
}
