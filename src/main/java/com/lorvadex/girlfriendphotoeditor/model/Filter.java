/*
 * Pairs a fixed path and resource id with a selection flag that starts false and is the only field
 * that can change after construction.
 */
package com.lorvadex.girlfriendphotoeditor.model;

public class Filter {

    private final String path;
    private final int resID;
    private boolean isSelected = false;

    public Filter(String path, int resID) {
        this.path = path;
        this.resID = resID;
    }

    public String getPath() {
        return path;
    }
    public int getResID() {
        return resID;
    }

    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
