/*
 * Builds the settings pickers for the visible online tabs and their order, the spotlight sections,
 * and the theme colour. Each picker fills an adapter, and showListDialog puts it in a RecyclerView
 * inside an AlertDialog. Tab and section choices are saved by updatePreferences only when OK is
 * pressed, followed by onSaved. The colour picker writes each pick at once and has only an OK
 * button.
 */
package com.calrelio.amp_library.ui.dialogs

import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.model.CategoryItem
import com.calrelio.amp_library.ui.adapters.app.ColorAdapter
import com.calrelio.amp_library.ui.adapters.app.ItemsAdapter
import com.calrelio.amp_library.ui.adapters.app.SpotlightPrefAdapter
import com.calrelio.amp_library.ui.adapters.soundcloud.TabsAdapterSC
import com.calrelio.amp_library.ui.modelviews.app.ColorView
import java.util.Collections

/**
 * A dialog of the adapter's rows; OK runs onOk, when there is one.
 */
private fun showListDialog(context: Context, title: Int, adapter: ItemsAdapter, layoutManager: RecyclerView.LayoutManager,
                           onOk: (() -> Unit)?): RecyclerView {
    val list = RecyclerView(context)
    list.layoutManager = layoutManager
    list.adapter = adapter
    val builder = AlertDialog.Builder(context).setTitle(title).setView(list)
    // Without onOk, the dialog has a lone OK that just closes it. With onOk, Cancel closes it
    // without running onOk.
    if (onOk == null) builder.setPositiveButton(android.R.string.ok, null)
    else builder.setPositiveButton(android.R.string.ok) { _, _ -> onOk() }.setNegativeButton(android.R.string.cancel, null)
    builder.show()
    // The list is returned so the tabs dialog can attach its drag helper to it.
    return list
}

private fun toggle(adapter: ItemsAdapter, position: Int, item: CategoryItem) {
    item.checked = !item.checked
    // The row is redrawn so it shows the new checked state.
    adapter.notifyItemChanged(position)
}

/**
 * The online tabs: which are shown (at least one) and, dragged by their handles, their order.
 */
fun showTabsDialog(context: Context, onSaved: () -> Unit) {
    val adapter = TabsAdapterSC(context)
    // Dragging is allowed up and down only; the 0 swipe flags and the empty onSwiped turn swiping
    // off.
    val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            // onMove fires for each row the dragged one passes, so a drag from 0 to 2 swaps 0 with
            // 1, then 1 with 2, leaving the item at 2.
            Collections.swap(adapter.items, from.adapterPosition, to.adapterPosition)
            adapter.notifyItemMoved(from.adapterPosition, to.adapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        // With long-press drag off, a drag starts only through onStartDrag from the handle.
        override fun isLongPressDragEnabled() = false
    })
    adapter.setListener(object : TabsAdapterSC.TabListener {
        override fun onItemClick(view: View, position: Int, categoryItem: CategoryItem) {
            // A tap flips the tab only when validatePref accepts it for that position.
            if (adapter.validatePref(position, categoryItem)) toggle(adapter, position, categoryItem)
        }

        override fun onStartDrag(holder: RecyclerView.ViewHolder) = touchHelper.startDrag(holder)
    })
    touchHelper.attachToRecyclerView(showListDialog(context, R.string.tabs, adapter, LinearLayoutManager(context)) {
        adapter.updatePreferences()
        onSaved()
    })
}

/**
 * The sections of the online spotlight: which are shown.
 */
fun showSpotlightDialog(context: Context, onSaved: () -> Unit) {
    val adapter = SpotlightPrefAdapter(context)
    // Sections have no check besides the toggle, so any of them can be turned on or off.
    adapter.setListener { _, position, categoryItem -> toggle(adapter, position, categoryItem) }
    showListDialog(context, R.string.sections, adapter, LinearLayoutManager(context)) {
        adapter.updatePreferences()
        onSaved()
    }
}

/**
 * A theme colour, kept under the key as soon as it is picked.
 */
fun showColorDialog(context: Context, key: String) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val colors = context.resources.getIntArray(R.array.theme_colors)
    val adapter = ColorAdapter()
    // The colour equal to the saved value starts selected; with nothing saved, each colour is
    // compared with 0.
    adapter.setItems(colors.map { ColorView(it, it == prefs.getInt(key, 0)) })
    adapter.setColorListener { position, color, _ ->
        prefs.edit().putInt(key, color).apply()
        adapter.setSelectedPosition(position)
    }
    // Five colours per row, so 12 colours fill rows of 5, 5 and 2.
    showListDialog(context, R.string.theme_color, adapter, GridLayoutManager(context, 5), null)
}
