/*
 * Stand-in for Google Play services' LocationRequest: the update interval and the priority, which
 * FusedLocationProviderApi uses to pick the LocationManager provider and the update period.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 60 * 60 * 1000;
    private int priority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getInterval() {
        return interval;
    }

    int getPriority() {
        return priority;
    }
}
