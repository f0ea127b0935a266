package com.lorvadex.girlfriendphotoeditor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one SkipAds entry: a name and a logo URL.
 */
public class SkipAds
{
    @SerializedName("name")
    private String mName;
    @SerializedName("image")
    private String mImage;

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }
}
