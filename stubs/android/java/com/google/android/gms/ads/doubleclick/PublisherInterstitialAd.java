/*
 * Stand-in for the Google Mobile Ads SDK's PublisherInterstitialAd: an interstitial that never
 * fills: loadAd reports onAdFailedToLoad(ERROR_CODE_NO_FILL) later on the main looper, isLoaded()
 * is false and show() shows nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;

    private final Context context;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    // No ad server here: the unit does not change the answer.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
