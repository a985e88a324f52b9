/*
 * A RecyclerView list row that holds no item data and only shows a shuffle icon. getViewHolder
 * inflates the shuffle layout, and the ViewHolder sets the icon once when it is created.
 */
package com.calrelio.amp_library.ui.modelviews.local

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.utils.handlers.DrawableUtil

class ShuffleView : BaseAdaptableItem<Any, ShuffleView.ViewHolder>() {

    override val viewType: Int
        get() = 18

    override val layoutResId: Int
        get() = R.layout.list_item_shuffle

    override fun getViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The icon is tinted here, so each holder colours it once at creation rather than on every
         * bind.
         */
        init {
            val imageView = itemView.findViewById<View>(R.id.icon) as ImageView
            // The drawable is loaded through the application instance, while the accent tint uses
            // the row view's own context.
            imageView.setImageDrawable(
                DrawableUtil.getColoredAccentDrawable(itemView.context, AppCompatResources.getDrawable(MusicApplication.instance, R.drawable.ic_shuffle))
            )
        }

        override fun toString(): String {
            return "ShuffleView.ViewHolder"
        }
    }
}
