/*
 * Binds each online playlist to a list_item_playlist row showing its name and a plural track
 * count, and wires the row and its menu button to the PlaylistItemListener. Holders are plain
 * anonymous ViewHolders, so each bind looks up its views with findViewById.
 */
package com.calrelio.amp_library.ui.adapters.soundcloud

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.paper.models.playlists.PlaylistObject

/**
 * The online playlists: name, number of tracks and a menu button. The list is kept by reference.
 */
class PlaylistSCAdapter(private val activity: FragmentActivity, private val playlists: MutableList<PlaylistObject>,
                        private val listener: PlaylistItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = playlists.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_playlist, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val playlist = playlists[position]
        holder.itemView.findViewById<TextView>(R.id.line_one).text = playlist.name
        // The size is passed twice: once to choose the plural form and once to fill in the number,
        // so 1 gives the singular wording and 12 the plural.
        holder.itemView.findViewById<TextView>(R.id.line_two).text =
                activity.resources.getQuantityString(R.plurals.tracks_count, playlist.songOnlines.size, playlist.songOnlines.size)
        // Both listeners are set again on every bind, so a recycled row never reports the playlist
        // it showed before; position is the value captured at bind time.
        holder.itemView.setOnClickListener { listener.onItemClick(it, position, playlist) }
        holder.itemView.findViewById<View>(R.id.btn_overflow).setOnClickListener { listener.onOverflowClick(it, position, playlist) }
    }

    interface PlaylistItemListener {
        fun onItemClick(v: View, position: Int, playlistObject: PlaylistObject)

        fun onOverflowClick(v: View, position: Int, playlistObject: PlaylistObject)
    }
}
