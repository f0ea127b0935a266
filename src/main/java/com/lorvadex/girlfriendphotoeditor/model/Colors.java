/*
 * Pairs a color string with a selection flag; setSelected can change the flag after construction,
 * and the color can also be replaced.
 */
package com.lorvadex.girlfriendphotoeditor.model;

public class Colors {
    /**
     * Stored exactly as given; no format is checked.
     */
    private String color;
    private boolean isSelected;

    public Colors(String color, boolean isSelected){
        this.color = color;
        this.isSelected = isSelected;
    }

    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }

    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
