/*
 * Stand-in for the Google Mobile Ads SDK's PublisherAdView: a banner that never fills (there is
 * no ad server here), so it stays an empty FrameLayout whatever unit and sizes it is given.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void loadAd(PublisherAdRequest request) {
    }
}
