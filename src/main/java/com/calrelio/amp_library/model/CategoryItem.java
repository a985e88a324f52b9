package com.calrelio.amp_library.model;

/**
 * One row of the tab and section order dialogs: a title and whether it is shown.
 */
public class CategoryItem {

    public String title;
    public boolean checked;

    public CategoryItem(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
