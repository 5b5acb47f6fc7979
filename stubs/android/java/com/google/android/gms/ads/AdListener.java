/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the ad events the app listens to. The
 * stand-in ads never fill, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
