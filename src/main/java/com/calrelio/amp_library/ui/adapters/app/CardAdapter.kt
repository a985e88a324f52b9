/*
 * Subclasses supply each item's title, image and click handling, and the base inflates the same
 * card layout for every row and binds it. onCreateViewHolder fixes a card's width only for a
 * horizontal list, and bindCard sets the title, loads the image through Glide with a placeholder
 * made from the title, and wires the tap to onClick.
 */
package com.calrelio.amp_library.ui.adapters.app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.glide.utils.GlideUtils

/**
 * Cards of a picture and a title, in a grid or, narrower, in a horizontal row. The list is kept by
 * reference: callers change it and notify.
 */
abstract class CardAdapter<T>(protected val context: Context, protected val items: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun title(item: T): String?

    /**
     * An image URL or a drawable resource id.
     */
    abstract fun image(item: T): Any?

    abstract fun onClick(view: View, item: T, position: Int)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_item_card, parent, false)
        val manager = (parent as? RecyclerView)?.layoutManager
        // GridLayoutManager extends LinearLayoutManager, so the !is check keeps grid cells, even
        // in a horizontal grid, at their layout width; only a plain horizontal list gets the fixed
        // card_width.
        if (manager is LinearLayoutManager && manager !is GridLayoutManager && manager.orientation == RecyclerView.HORIZONTAL) {
            view.layoutParams.width = parent.resources.getDimensionPixelSize(R.dimen.card_width)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindCard(holder, position)

    /**
     * Protected so that a subclass that overrides onBindViewHolder can still reuse this card
     * binding for its card rows.
     */
    protected fun bindCard(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val title = title(item)
        holder.itemView.findViewById<TextView>(R.id.line_one).text = title
        Glide.with(context).load(image(item)).placeholder(GlideUtils.getPlaceHolderDrawable(title ?: "", false))
                .crossFade(CONSTANTS.crossfade).into(holder.itemView.findViewById<ImageView>(R.id.image))
        holder.itemView.setOnClickListener { onClick(it, item, position) }
    }
}
