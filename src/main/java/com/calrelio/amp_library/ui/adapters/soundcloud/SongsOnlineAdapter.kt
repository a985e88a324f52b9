/*
 * Binds a list of online track results into RecyclerView rows for a search fragment, showing
 * title, artist, duration, play and like counts, and artwork. The theme is read once when the
 * adapter is built, and each holder applies dark colours and the queued visibility rule when it is
 * created. onBindViewHolder then fills the text, loads artwork with Glide and wires click
 * handlers. Clicks go to the optional SongOnlineListener with the position read at click time, and
 * the optional PrefixHighlighter marks the prefix last passed to setPrefix.
 */
package com.calrelio.amp_library.ui.adapters.soundcloud

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.format.PrefixHighlighter
import com.calrelio.amp_library.glide.utils.GlideUtils
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.ui.fragments.soundcloud.SearchSCFragment
import com.calrelio.amp_library.ui.views.NonScrollingImageButton
import com.calrelio.amp_library.utils.handlers.DrawableUtil
import com.calrelio.amp_library.utils.handlers.NumberUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils

/**
 * When queued is false, rows hide the play container and binding the last row calls
 * fragment.processServiceCalling().
 */
class SongsOnlineAdapter(private val queued: Boolean, val act: Context,
                         internal var fragment: SearchSCFragment,
                         private val songOnline: List<SongOnline>,
                         private val prefixHighlighter: PrefixHighlighter?,
                         private val listener: SongOnlineListener?) :
        androidx.recyclerview.widget.RecyclerView.Adapter<SongsOnlineAdapter.MyViewHolder>() {

    /**
     * Stays null until setPrefix is called, and is passed to the highlighter as it is.
     */
    private var prefix: CharArray? = null
    /**
     * Built once per adapter and shared as the Glide placeholder for every row.
     */
    private val placeholderDrawable: Drawable = GlideUtils.getPlaceHolderDrawable("", false)
    internal var dark: Boolean = false

    init {

        // This must run before any holder exists, because the MyViewHolder init reads dark to
        // choose its colours.
        dark = ThemeUtils.isDarkTheme(act)

    }

    override fun getItemCount(): Int {
        return songOnline.size
    }

    /**
     * Positions at or past the end give null instead of throwing, so a stale click position cannot
     * index out of range.
     */
    fun getSong(position: Int): SongOnline? {
        return if (position < songOnline.size) {
            songOnline[position]
        } else {
            null
        }
    }

    /**
     * Takes effect on rows bound afterwards; rows already on screen keep their old highlight until
     * they are rebound.
     */
    fun setPrefix(prefix: CharArray) {
        this.prefix = prefix
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(songOnline[position], listener)
        // The size check means a one-item list never triggers the fetch; with 20 songs, binding
        // position 19 calls it.
        if (itemCount > 1) {
            if (position == itemCount - 1) {
                if (!queued) {
                    fragment.processServiceCalling()
                }
            }
        }
        val song = songOnline[position]

        if (song != null) {
            holder.lineOne.text = song.title

            if (holder.playCount != null) {

                // A null or negative count shows "0", but this branch does not set visibility, so
                // the view keeps whatever visibility it already has.
                if (song.playback_count != null && song.playback_count!! >= 0) {
                    holder.playCount!!.visibility = View.VISIBLE
                    holder.playCount!!.text = NumberUtil.format(song.playback_count!!)
                } else {
                    holder.playCount!!.text = "0"
                }
            }

            if (song.likes_count != null) {
                if (holder.likes != null)
                    holder.likes!!.text = NumberUtil.format(song.likes_count!!)

            } else {
                if (holder.likes != null)
                    holder.likes!!.text = "0"
            }

            var userName: String? = null
            // Prefers the top-level username and falls back to the nested user object's username
            // when it is null.
            if (song.username == null) {
                userName = song.user.username
            } else {
                userName = song.username
            }
            holder.lineTwo.text = String.format("%s", userName)
            // Converts milliseconds to a zero-padded m:ss; for example 185000 ms gives 185 s, so
            // min "3" becomes "03" and sec "5" becomes "05", shown as "03:05". Minutes are not
            // capped, so 6000000 ms shows "100:00".
            val durationInSeconds = song.duration!! / 1000
            var min = (durationInSeconds / 60).toInt().toString()
            var sec = (durationInSeconds % 60).toInt().toString()
            if (min.length < 2) {
                min = "0" + min
            }

            if (sec.length < 2) {
                sec = "0" + sec
            }

            holder.lineThree.text = "$min:$sec"
            holder.overflowButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (listener != null) {
                        // adapterPosition is read at click time rather than captured at bind time,
                        // and NO_POSITION means the holder has no current position.
                        if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                            listener.onOverflowClick(v, holder.adapterPosition, getSong(holder.adapterPosition))
                        }
                    }
                }
            })
            if (holder.artwork != null) {
                holder.artwork!!.visibility = View.VISIBLE
                // The placeholder shows while the artwork URL loads, and Glide ties the request to
                // act's lifecycle.
                Glide.with(act).load(song.artwork_url).placeholder(placeholderDrawable).crossFade(CONSTANTS.crossfade)
                        .into(holder.artwork!!)
            }
            // Builds the accessibility label from a format string, so each row's options button
            // names its own track.
            holder.overflowButton.contentDescription = holder.itemView.resources.getString(R.string.btn_options, song.title)

            // This runs after lineOne and lineTwo have their text, with the current prefix, which
            // may still be null.
            if (prefixHighlighter != null) {
                prefixHighlighter.setText(holder.lineOne, prefix)

                prefixHighlighter.setText(holder.lineTwo, prefix)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_two_lines_online, parent, false)
        return MyViewHolder(v)
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Inner class, so it can read the adapter's dark, queued and fragment when it is constructed.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var genre: TextView? = null
        var title: TextView? = null
        var year: TextView? = null
        var lineOne: TextView
        var lineTwo: TextView
        var lineThree: TextView
        var overflowButton: NonScrollingImageButton
        var playCount: TextView? = null
        private val playContainer: Group
        var dragHandle: ImageView? = null
        var artwork: ImageView? = null
        var likes: TextView? = null
        var play_image: ImageView
        var likes_image: ImageView? = null


        init {
            lineOne = itemView.findViewById(R.id.line_one)
            lineTwo = itemView.findViewById(R.id.line_two)
            lineThree = itemView.findViewById(R.id.line_three)
            overflowButton = itemView.findViewById(R.id.btn_overflow)
            // The casts to TextView and ImageView throw if the layout lacks these ids, so after
            // init these nullable fields are non-null.
            playCount = itemView.findViewById<View>(R.id.play_count) as TextView
            playContainer = itemView.findViewById(R.id.play_container)
            dragHandle = itemView.findViewById(R.id.drag_handle)
            artwork = itemView.findViewById<View>(R.id.image) as ImageView
            likes = itemView.findViewById<View>(R.id.likes) as TextView
            play_image = itemView.findViewById(R.id.play_image)
            likes_image = itemView.findViewById<View>(R.id.likes_image) as ImageView


            // Colours are set once per holder rather than in bind, so a theme change only shows in
            // holders created after the adapter reads the theme again.
            if (dark) {
                lineOne.setTextColor(fragment.resources.getColor(R.color.white))
                if (likes != null)
                    likes!!.setTextColor(fragment.resources.getColor(R.color.white))
                if (likes_image != null)
                    likes_image!!.setImageResource(R.drawable.ic_like_white_new)
                play_image.setImageResource(R.drawable.ic_play_white_new)
                lineTwo.setTextColor(fragment.resources.getColor(R.color.white))
                lineThree.setTextColor(fragment.resources.getColor(R.color.white))
                playCount!!.setTextColor(fragment.resources.getColor(R.color.white))
            }


            if (!queued) {
                playContainer.visibility = View.GONE
            }
            if (dragHandle != null) {
                dragHandle!!.setImageDrawable(DrawableUtil.getBaseDrawable(itemView.context, R.drawable.ic_drag_grip))
            }
        }

        /**
         * Sets a fresh click listener on each bind, which replaces the one left on a recycled
         * view.
         */
        fun bind(item: SongOnline, listener: SongOnlineListener?) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        listener.onItemClick(v, adapterPosition)
                    }
                }
            })
        }
    }

    /**
     * The callbacks receive adapter positions read when the click happens; onOverflowClick also
     * receives the song from getSong, which may be null.
     */
    interface SongOnlineListener {

        fun onItemClick(v: View, position: Int)

        fun onOverflowClick(v: View, position: Int, song: SongOnline?)

        fun onShuffleClick()

        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)

        fun onLongClick(v: View, position: Int)
    }
}
