/*
 * Open RecyclerView adapter that other adapters extend for its shared view-type constants. On its
 * own it reports no items and binds nothing, so subclasses override getItemCount,
 * onCreateViewHolder and onBindViewHolder.
 */
package com.calrelio.amp_library.ui.adapters.app

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private fun removeAdd(objects: MutableList<Any>, pos: Int, mRecycleView: RecyclerView) {
        objects.removeAt(pos)

        mRecycleView.post { mRecycleView.adapter?.notifyDataSetChanged() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        TODO("not implemented")
    }

    override fun getItemCount(): Int {
        return 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

    }

    companion object {
        /**
         * GenreCategoryAdapter reports this type for every row.
         */
        val DATA_VIEW_TYPE = 0
        var NATIVE_EXPRESS_AD_VIEW_TYPE = 1
            private set
    }

}
