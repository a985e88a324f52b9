/*
 * A RecyclerView list item that shows one section header's title: getViewHolder inflates the
 * section separator layout, the ViewHolder finds its single TextView, and bindView writes the
 * header's title into it. Equality and hashing depend only on the wrapped header, so two items
 * wrapping equal headers (or both null) count as the same item.
 */
package com.calrelio.amp_library.ui.modelviews.local

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calrelio.amp_library.R
import com.calrelio.amp_library.model.Header

class SearchLocalHeaderView(private val header: Header?) : BaseAdaptableItem<Header, SearchLocalHeaderView.ViewHolder>() {

    override val viewType: Int
        get() = 26

    override val layoutResId: Int
        get() = R.layout.list_item_section_separator

    override val item: Header?
        get() = header

    override fun getViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return ViewHolder(view)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || SearchLocalHeaderView::class.java != other.javaClass) {
            return false
        }
        val that = other as SearchLocalHeaderView
        // Equal when both headers are equal or both are null; hashCode matches this by mapping a
        // null header to 0.
        return if (header != null) header == that.header else that.header == null
    }

    override fun hashCode(): Int {
        return header?.hashCode() ?: 0
    }

    override fun bindView(holder: ViewHolder) {
        // The header is force-unwrapped here, so binding an item built with a null header throws a
        // NullPointerException.
        holder.lineOne.text = header!!.title
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var lineOne: TextView = itemView.findViewById<View>(R.id.line_one) as TextView

        override fun toString(): String {
            return "SearchLocalHeaderView.ViewHolder"
        }
    }
}
