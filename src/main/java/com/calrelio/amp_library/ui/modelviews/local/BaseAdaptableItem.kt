/*
 * Base for list rows: subclasses give a view type, a layout and a holder, and may override
 * bindView. bindHolder casts the untyped holder to VH without a check, so getViewHolder must
 * return holders of that type. inflate and plainHolder build views from layoutResId without
 * attaching them to the parent.
 */
package com.calrelio.amp_library.ui.modelviews.local

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.model.AdaptableItem

/**
 * A row holding an item of type T, bound to holders of type VH.
 */
abstract class BaseAdaptableItem<T, VH : RecyclerView.ViewHolder> : AdaptableItem {

    open val item: T? = null

    abstract override fun getViewHolder(parent: ViewGroup): VH

    open fun bindView(holder: VH) {}

    @Suppress("UNCHECKED_CAST")
    override fun bindHolder(holder: RecyclerView.ViewHolder) = bindView(holder as VH)

    override fun recycle(holder: RecyclerView.ViewHolder) {}

    protected fun inflate(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)

    protected fun plainHolder(parent: ViewGroup): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(inflate(parent)) {}
}
