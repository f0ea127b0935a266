// Stand-in for Facebook Audience Network's NativeAdListener: AdListener plus the media-downloaded
// event of a native ad.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
