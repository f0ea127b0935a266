// Stand-in for Facebook Audience Network's load configs (AdView/InterstitialAd/NativeAdBase
// LoadAdConfig and their builders): carries the listener to loadAd. loadAd answers it as a
// network with nothing to show: onError, "no fill", on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class LoadAdConfig<L extends AdListener> {

    private final L listener;

    private LoadAdConfig(L listener) {
        this.listener = listener;
    }

    /** What every stand-in ad's loadAd does. */
    void answerNoFill(Ad ad) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(ad, new AdError("No fill for placement " + ad.getPlacementId() + ".")));
    }

    public static final class Builder<L extends AdListener> {
        private L listener;

        Builder() {
        }

        public Builder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig<L> build() {
            return new LoadAdConfig<>(listener);
        }
    }
}
