/*
 * Shows a fixed list of StoreItem entries as RecyclerView rows and reports taps through
 * StoreItemListener. RecyclerView calls onCreateViewHolder to inflate a store_item row, and that
 * row's holder looks up its views once. onBindViewHolder then wires the click and fills those
 * views for the row's position. Each bind reads the discount from FirebaseRemoteConfig, so the
 * shown percentage follows the config values active at that moment.
 */
package com.calrelio.amp_library.ui.adapters.app

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.calrelio.amp_library.R
import com.calrelio.amp_library.firebase.RemoteConfig.RemoteConfigIds
import com.calrelio.amp_library.model.StoreItem

class MarketItemAdapter(
    internal var context: Activity,
    private val items: List<StoreItem>,
    private val listener: StoreItemListener
) :
    RecyclerView.Adapter<MarketItemAdapter.MyViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * bind runs first, replacing any click listener that a recycled holder kept from an earlier
     * row. The discount line joins the remote value, "% " and the discount string, so a value of
     * 20 shows "20% " followed by that string.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) =
        holder.bind(items[position], listener).also {
            holder.container.background =
                AppCompatResources.getDrawable(context, R.drawable.ic_radiant_gradient)
            holder.duration.text = items[position].period
            holder.price.text = items[position].price
            // Discount percentage comes from remote config
            holder.old_price.text =
                FirebaseRemoteConfig.getInstance()
                    .getString(RemoteConfigIds.SUBS_DISCOUNT) + "% " + context.getString(R.string.discount)
        }

    /**
     * Passing false leaves it to RecyclerView to attach the row to its parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.store_item, parent, false)
        )

    interface StoreItemListener {
        fun onItemClick(storeItem: StoreItem)
    }

    /**
     * Views are found once per holder rather than on every bind.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var artwork: ImageView? = null
        /**
         * The cast throws ClassCastException when the holder is created if that view is not a
         * LinearLayout.
         */
        internal var container: LinearLayout =
            itemView.findViewById<View>(R.id.container) as LinearLayout
        var duration: TextView = itemView.findViewById<View>(R.id.duration) as TextView
        var price: TextView = itemView.findViewById<View>(R.id.price) as TextView
        var old_price: TextView = itemView.findViewById<View>(R.id.old_price) as TextView

        /**
         * The lambda captures item, so a tap reports the item that was bound last.
         */
        fun bind(
            item: StoreItem,
            listener: StoreItemListener
        ) = itemView.setOnClickListener {
            listener.onItemClick(item)
        }
    }
}
