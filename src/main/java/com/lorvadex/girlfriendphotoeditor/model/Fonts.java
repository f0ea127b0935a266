/*
 * Pairs a font string with a selection flag set by the constructor; unlike Filter, both the font
 * and the flag can be replaced afterwards.
 */
package com.lorvadex.girlfriendphotoeditor.model;

public class Fonts {
    private String font;
    private boolean isSelected;

    public Fonts(String font, boolean isSelected){
        this.font = font;
        this.isSelected = isSelected;
    }

    public String getFont() {
        return font;
    }
    public void setFont(String font) {
        this.font = font;
    }

    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
