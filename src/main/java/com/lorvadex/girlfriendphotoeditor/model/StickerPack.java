/*
 * Immutable sticker pack entry with pack, thumb and url strings and a free flag, all set once in
 * the constructor and only read afterwards.
 */
package com.lorvadex.girlfriendphotoeditor.model;

public class StickerPack {

    private final String pack;
    private final String thumb;
    private final String url;
    private final boolean isFree;

    public StickerPack(String pack, String thumb, String url, boolean isFree){
        this.pack = pack;
        this.thumb = thumb;
        this.url = url;
        this.isFree = isFree;
    }

    public String getPack() {
        return pack;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFree() {
        return isFree;
    }
}
