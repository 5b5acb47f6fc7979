/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: the banner sizes the app asks for (320x50 and
 * 300x250 dp); a banner that never fills has no use for the dimensions.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
