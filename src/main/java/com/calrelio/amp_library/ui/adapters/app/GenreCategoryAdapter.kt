/*
 * Shows genres in a RecyclerView grid and reports taps through ItemListener. onBindViewHolder
 * binds only MGenre entries, sets the name, and resolves the icon and artwork drawables by name.
 * It picks the click mode from the context: in ChooseGenreActivity a tap toggles the tick and
 * reports ADD or REMOVE, and elsewhere it reports the row position. The listener's third argument
 * therefore carries either a position or an SCData.Action value, depending on where the adapter is
 * used.
 */
package com.calrelio.amp_library.ui.adapters.app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.data.SCData
import com.calrelio.amp_library.model.MGenre
import com.calrelio.amp_library.ui.activities.ChooseGenreActivity
import com.calrelio.amp_library.utils.ResourceUtils

class GenreCategoryAdapter(internal var context: Context, private val mGenres: List<Any>, private val listener: ItemListener) : BaseAdapter() {

    private var mRecyclerView: RecyclerView? = null

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var name: TextView = itemView.findViewById<View>(R.id.item_algo_title) as TextView
        internal var icon: ImageView? = itemView.findViewById<View>(R.id.icon) as ImageView
        internal var tick: ImageView = itemView.findViewById<View>(R.id.tick) as ImageView
        /**
         * Nullable because findViewById gives null when the layout lacks this view;
         * onBindViewHolder skips the artwork in that case.
         */
        var artwork: ImageView? = itemView.findViewById(R.id.image)

        fun bind(item: MGenre, itemListener: ItemListener) {
            itemView.setOnClickListener { v ->
                itemListener.onItemClick(v, item,
                        this.position)
            }
        }

        fun bind(mGenre: MGenre, holder: MyViewHolder, itemListener: ItemListener) {
            itemView.setOnClickListener { v ->
                if (holder.tick.visibility == View.VISIBLE) {
                    itemListener.onItemClick(v, mGenre, SCData.Action.REMOVE)
                    holder.tick.visibility = View.GONE
                } else {
                    holder.tick.visibility = View.VISIBLE
                    itemListener.onItemClick(v, mGenre,
                            SCData.Action.ADD)
                }

            }
        }

    }

    override fun getItemCount(): Int {
        return mGenres.size
    }

    override fun getItemViewType(position: Int): Int {
        return DATA_VIEW_TYPE
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Entries that are not MGenre leave the holder as it was.
        if (mGenres[position] is MGenre) {
            // The cast holds because onCreateViewHolder only creates MyViewHolder.
            val genreHolder = holder as MyViewHolder
            val mGenre = mGenres[position] as MGenre
            // ChooseGenreActivity gets toggle selection, with the tick showing whether the genre is
            // chosen, and any other context gets a plain click.
            if (context is ChooseGenreActivity) {
                genreHolder.bind(mGenre, genreHolder, listener)
                // Set on every bind because holders are recycled and would otherwise keep the tick
                // from an earlier genre.
                genreHolder.tick.visibility = if ((context as ChooseGenreActivity).selectedGenre.contains(mGenre)) View.VISIBLE else View.GONE
            } else
                genreHolder.bind(mGenre, listener)
            genreHolder.icon!!.visibility = View.VISIBLE
            genreHolder.name.text = mGenre.name
            genreHolder.name.visibility = View.VISIBLE

            if (genreHolder.icon != null) {
                // getIdentifier looks the drawable up by the name stored in the genre and returns
                // 0 when none matches, which leaves the icon unchanged.
                val id = context.getResources().getIdentifier(mGenre.icon, "drawable", context.getPackageName())
                if (id != 0) {

                    genreHolder.icon!!.setImageDrawable(AppCompatResources.getDrawable(context, id))


                }
            }
            if (genreHolder.artwork != null) {
                val id = context.getResources().getIdentifier(mGenre.image, "drawable", context.getPackageName())
                if (id != 0) {
                    // The artwork is decoded through ResourceUtils with the screen width and
                    // height as the requested size, rather than set straight from the resource.
                    val bitmap = ResourceUtils.decodeSampledBitmapFromResource(context.getResources(),
                            id, ResourceUtils.getScreenSize().width, ResourceUtils.getScreenSize().height)

                    genreHolder.artwork!!.setImageBitmap(bitmap)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return MyViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.grid_item_genre_online_category, parent, false))
    }

    interface ItemListener {
        fun onItemClick(v: View, genere: MGenre, position: Int)
    }
}
