/*
 * Holds one page of an image search response; Gson fills the fields by matching the JSON keys
 * hits, total and totalHits, and getQuery returns it wrapped in a Retrofit Call.
 */
package com.lorvadex.girlfriendphotoeditor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Background
{
    @SerializedName("hits")
    private List<Images> mHits;
    @SerializedName("total")
    private Long mTotal;
    @SerializedName("totalHits")
    private Long mTotalHits;

    /**
     * Returns null, not an empty list, when the JSON has no hits key.
     */
    public List<Images> getImages() {
        return mHits;
    }

    public void setImages(List<Images> mHits) {
        this.mHits = mHits;
    }

    public Long getTotal() { return mTotal; }

    public void setTotal(Long mTotal) {
        this.mTotal = mTotal;
    }

    public Long getTotalHits() {
        return mTotalHits;
    }

    public void setTotalHits(Long mTotalHits) {
        this.mTotalHits = mTotalHits;
    }
}
