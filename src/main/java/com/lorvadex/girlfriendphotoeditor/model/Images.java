package com.lorvadex.girlfriendphotoeditor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one background search hit.
 */
public class Images
{
    @SerializedName("webformatURL")
    private String mWebformatURL;
    @SerializedName("largeImageURL")
    private String mLargeImageURL;

    /** The smaller image shown in the grid. */
    public String getWebformatURL() {
        return mWebformatURL;
    }

    /** The full image downloaded when picked. */
    public String getLargeImageURL() {
        return mLargeImageURL;
    }
}
