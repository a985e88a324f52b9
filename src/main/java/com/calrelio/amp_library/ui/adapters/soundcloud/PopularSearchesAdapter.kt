/*
 * Shows each search term in a chip whose root view is the TextView itself, and sends the tapped
 * term to the listener.
 */
package com.calrelio.amp_library.ui.adapters.soundcloud

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R

/**
 * Popular search terms as chips; a tap searches for the term.
 */
class PopularSearchesAdapter(private val terms: List<String>, private val listener: topSearchClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = terms.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_chip, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = terms[position]
        // The term is looked up at tap time, using the position captured at bind.
        holder.itemView.setOnClickListener { listener.onItemClick(terms[position]) }
    }

    interface topSearchClickListener {
        fun onItemClick(text: String)
    }
}
