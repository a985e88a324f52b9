// Replacement for recyclerview-multiselect's MultiSelector (the library's rebind hook can't work on
// AndroidX): keeps which adapter positions are selected and marks each bound row accordingly.
package com.bignerdranch.android.multiselector;

import android.util.SparseBooleanArray;

public class MultiSelector {
    private final SparseBooleanArray selections = new SparseBooleanArray();

    public void bindHolder(SelectableHolder holder, int position, long id) {
        holder.setActivated(selections.get(position));
    }
}
