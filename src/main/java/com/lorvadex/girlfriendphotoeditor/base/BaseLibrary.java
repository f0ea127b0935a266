/*
 * Wraps five native methods from the baseLibs library in public getters that BaseApplication
 * calls.
 */
package com.lorvadex.girlfriendphotoeditor.base;

class BaseLibrary {

    public BaseLibrary() {}

    /*
     * JNI access
     */
    public String getStickerURL() {
        return StickerURL();
    }
    public String getGirlsURL() {
        return GirlsURL();
    }
    public String getSkipAPI() { return SkipAPI(); }
    public String getPixabayAPI() { return PixabayAPI(); }
    public String getPixabayAPIKEY() { return PixabayAPIKEY(); }

    /*
     * JNI functions
     */
    private native String GirlsURL();
    private native String PixabayAPI();
    private native String PixabayAPIKEY();
    private native String SkipAPI();
    private native String StickerURL();


    //Loading JNI lib
    static {
        // Runs once when the class initializes, before any native method can be called; if the
        // library cannot be found, the load fails here.
        System.loadLibrary("baseLibs");
    }
}
