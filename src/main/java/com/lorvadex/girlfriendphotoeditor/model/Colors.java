package com.lorvadex.girlfriendphotoeditor.model;

/**
 * Palette entry pairing a colour string with its selection flag.
 */
public class Colors {
    private String Color;
    private boolean isSelected;

    public Colors(String color, boolean isSelected){
        Color = color;
        this.isSelected = isSelected;
    }

    public String getColor() {
        return Color;
    }
    public void setColor(String color) {
        Color = color;
    }

    /**
     * Returns the selection flag, not a colour.
     */
    public boolean getSelectedColor() {
        return isSelected;
    }
    public void setSelectedColor(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
