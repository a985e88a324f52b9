/*
 * Shared row for the device's library items: subclasses supply the title, subtitle and optional
 * art, and bindView puts them into the holder's views. Once setPrefix has been called, the
 * highlighter restyles the title after it is set; without that call the title stays plain. Art
 * loads through the given request manager with a placeholder, and a null manager skips image
 * loading. The holder reports taps on the row or on its menu button with the row's current adapter
 * position.
 */
package com.calrelio.amp_library.ui.modelviews.local

import android.content.ContentUris
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bignerdranch.android.multiselector.MultiSelector
import com.bumptech.glide.RequestManager
import com.calrelio.amp_library.R
import com.calrelio.amp_library.format.PrefixHighlighter
import com.calrelio.amp_library.glide.utils.GlideUtils
import com.calrelio.amp_library.ui.recyclerview.CustomMultiSelectorBindingHolder

/**
 * A row of the device's library: a title with the searched prefix highlighted, a subtitle, the
 * album art when there is some, and a menu button.
 */
abstract class LocalItemView<T>(override val item: T, override val viewType: Int, private val requestManager: RequestManager?) :
        BaseAdaptableItem<T, LocalItemView.ViewHolder>() {

    /**
     * Both stay null until setPrefix, which sets them together.
     */
    private var prefixHighlighter: PrefixHighlighter? = null
    private var prefix: CharArray? = null

    protected abstract val title: String?

    protected abstract val subtitle: String?

    protected open val art: Uri? = null

    override val layoutResId get() = R.layout.list_item_local

    fun setPrefix(prefixHighlighter: PrefixHighlighter, prefix: CharArray) {
        this.prefixHighlighter = prefixHighlighter
        this.prefix = prefix
    }

    protected fun albumArt(albumId: Long): Uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)

    /**
     * Holders made here get no MultiSelector; SongLocalView overrides this to pass one.
     */
    override fun getViewHolder(parent: ViewGroup) = ViewHolder(inflate(parent), null)

    override fun bindView(holder: ViewHolder) {
        holder.lineOne.text = title
        // Runs after the text is set, so the highlighter works on the current title.
        prefixHighlighter?.setText(holder.lineOne, prefix)
        holder.lineTwo.text = subtitle
        requestManager?.load(art)?.placeholder(GlideUtils.getMediumPlaceHolderResId())?.into(holder.image)
    }

    fun interface ClickListener {
        fun onClick(v: View, position: Int, overflow: Boolean)
    }

    class ViewHolder(itemView: View, multiSelector: MultiSelector?) : CustomMultiSelectorBindingHolder(itemView, multiSelector) {
        val lineOne: TextView = itemView.findViewById(R.id.line_one)
        val lineTwo: TextView = itemView.findViewById(R.id.line_two)
        val image: ImageView = itemView.findViewById(R.id.image)
        private val overflow: View = itemView.findViewById(R.id.btn_overflow)

        /**
         * Tells the row's position on a tap of the row or of its menu button.
         */
        fun setClickListener(listener: ClickListener) {
            itemView.setOnClickListener { click(it, listener, false) }
            overflow.setOnClickListener { click(it, listener, true) }
        }

        private fun click(v: View, listener: ClickListener, overflow: Boolean) {
            // Taps that arrive while the row has no adapter position are dropped.
            if (adapterPosition != RecyclerView.NO_POSITION) listener.onClick(v, adapterPosition, overflow)
        }

        /**
         * The selection state is kept on the item view's activated flag, which isActivated reads
         * back.
         */
        override fun setActivated(activated: Boolean) {
            itemView.isActivated = activated
        }

        override fun isActivated() = itemView.isActivated
    }
}
