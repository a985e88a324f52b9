/*
 * Shows a list of SingersInfo as horizontal grid cells in a RecyclerView, each with the singer
 * name and a picture loaded by Glide. onCreateViewHolder inflates grid_item_horizontal_online and
 * MyViewHolder looks up its child views once. onBindViewHolder then fills those views for a
 * position and wires taps through bind to the FavItemListener supplied by the host. Both the count
 * and each bind read singersInfos directly, so after replacing that list the adapter must be
 * notified before the rows change.
 */
package com.calrelio.amp_library.ui.adapters.soundcloud

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.glide.utils.GlideUtils
import com.calrelio.amp_library.model.Singers.SingersInfo

class FavArtistSCAdapter(

    internal var context: FragmentActivity,
    var singersInfos: List<SingersInfo>,

    private val listener: FavItemListener) : RecyclerView.Adapter<FavArtistSCAdapter.MyViewHolder>() {

    /**
     * Built once in init and reused for every row's image request.
     */
    private val placeholderDrawable: Drawable


    override fun getItemCount(): Int {
        return singersInfos.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Sets a new click listener on each bind that captures this position's item, so a recycled
        // holder reports the artist it now shows.
        holder.bind(singersInfos[position], listener)
        val item = singersInfos[position]
        holder.lineTwo.text = item.singerName
        // Follower counts are hidden for every row in this adapter.
        holder.followersContainer.visibility = View.GONE
        if (holder.artwork != null) {

            // Glide ties the request to the activity's lifecycle, and into drops any earlier load
            // still pending on this recycled ImageView.
            Glide.with(context)

                .load(item.picture)

                .priority(Priority.HIGH)
                   .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholderDrawable)
                .crossFade(CONSTANTS.crossfade)
                .placeholder(GlideUtils.getMediumPlaceHolderResId())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.artwork!!)


            holder.artwork!!.visibility = View.VISIBLE
        } else {
            holder.artwork!!.visibility = View.GONE
        }
    }

    init {
        this.placeholderDrawable = GlideUtils.getPlaceHolderDrawable("", false)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavArtistSCAdapter.MyViewHolder {

        val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.grid_item_horizontal_online, parent, false)

        return MyViewHolder(v)

    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val bottomContainer: View
        var lineTwo: TextView
        val followersContainer: LinearLayout
        var artwork: ImageView?
        var textContainer: LinearLayout

        fun bind(item: SingersInfo, listener: FavItemListener) {
            itemView.setOnClickListener { v -> listener.onItemClick(v, item) }
        }

        init {
            bottomContainer = itemView.findViewById(R.id.bottomContainer)
            // The text views are looked up inside bottomContainer, while the image is looked up
            // from the item root.
            lineTwo = bottomContainer.findViewById(R.id.lineTwo)
            followersContainer = bottomContainer.findViewById(R.id.followers_container)
            textContainer = bottomContainer.findViewById(R.id.textContainer)
            artwork = itemView.findViewById(R.id.image)
        }
    }

    /**
     * Gets the tapped row view and the SingersInfo bound to it.
     */
    interface FavItemListener {
        fun onItemClick(v: View, artist: SingersInfo)
    }
}
