package com.calrelio.amp_library.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * One row of a RecyclerView adapter: its view type and layout, how its holder is made and bound,
 * and what to release when the holder is recycled.
 */
interface AdaptableItem {

    val viewType: Int

    val layoutResId: Int

    fun getViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    fun bindHolder(holder: RecyclerView.ViewHolder)

    fun recycle(holder: RecyclerView.ViewHolder)
}
