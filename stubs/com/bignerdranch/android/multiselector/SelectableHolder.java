// Replacement for recyclerview-multiselect's SelectableHolder (the library's rebind hook can't work
// on AndroidX): a list row that can be marked as selected.
package com.bignerdranch.android.multiselector;

public interface SelectableHolder {
    void setActivated(boolean activated);

    boolean isActivated();
}
