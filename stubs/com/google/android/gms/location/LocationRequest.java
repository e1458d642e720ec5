// Stand-in for Play services' location request: the priority and the fastest rate, which the
// settings check and the fused client use.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long fastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    // LocationManager takes one rate, the fastest one, so the wished-for interval is not kept.
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
