/*
 * Shows a list of ColorView items and reports taps on them. attachListeners wires each row's click
 * to handleItemClick, which passes the tapped position, that item's color and the isSubColor flag
 * to the registered ColorListener. setSelectedPosition moves the selected mark and asks for the
 * affected rows to be redrawn.
 */
package com.calrelio.amp_library.ui.adapters.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelio.amp_library.ui.modelviews.app.ColorView;

public class ColorAdapter extends ItemsAdapter {

    private ColorListener colorListener;
    public boolean isSubColor = false;

    public interface ColorListener {
        void onColorSelected(int pos, int color, boolean isSubColor);
    }

    private void handleItemClick(RecyclerView.ViewHolder viewHolder, View view) {

        // The position is read at click time, and NO_POSITION means the row no longer maps to an
        // item, so the click is dropped, as it is when no listener is set.
        if (colorListener != null
                && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {

            colorListener.onColorSelected(viewHolder.getAdapterPosition(), ((ColorView) items.get(viewHolder.getAdapterPosition())).getColor(), isSubColor);
        }
    }

    @Override
    public void attachListeners(RecyclerView.ViewHolder holder) {
        super.attachListeners(holder);

        holder.itemView.setOnClickListener(view -> handleItemClick(holder, view));
    }

    public void setColorListener(ColorListener listener) {
        this.colorListener = listener;
    }

    public void setIsSubColor(boolean isSubColor) {
        this.isSubColor = isSubColor;
    }

    public void setSelectedPosition(int index) {

        int count = items.size();

        // Only the first selected item is cleared because of the break. The index is then marked
        // even if it was already selected, so picking an already selected row 2 clears and resets
        // it with two redraw requests.
        for (int i = 0; i < count; ++i) {
            ColorView colorView = (ColorView) items.get(i);
            if (colorView.getSelected()) {
                colorView.setSelected(false);
                notifyItemChanged(i);
                break;
            }
        }

        ((ColorView) items.get(index)).setSelected(true);
        notifyItemChanged(index);
    }
}
