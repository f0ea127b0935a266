package com.lorvadex.girlfriendphotoeditor.model;

/**
 * Font entry pairing a font string with its selection flag.
 */
public class Fonts {
    private String Font;
    private boolean isSelected;

    public Fonts(String font, boolean isSelected){
        Font = font;
        this.isSelected = isSelected;
    }

    public String getFont() {
        return Font;
    }
    public void setFont(String font) {
        Font = font;
    }

    /**
     * Returns the selection flag, not a font.
     */
    public boolean getSelectedFont() {
        return isSelected;
    }
    public void setSelectedFont(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
