/*
 * Stand-in for Google Play services' FusedLocationProviderApi: positions come from the device's
 * LocationManager. requestLocationUpdates picks an enabled provider (GPS first for high accuracy,
 * network first otherwise; the first one with a known position), delivers that last known
 * position on the main looper and registers with LocationManager for that provider's later
 * positions, until removeLocationUpdates. getLastLocation gives the newest known position of the
 * enabled providers.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> ascoltatori =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    /**
     * Gives the newest of the enabled LocationManager providers' last known positions, by fix
     * time, rather than the fused provider's last position.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location ultima = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (ultima == null || location.getTime() > ultima.getTime())) {
                ultima = location;
            }
        }
        return ultima;
    }

    /**
     * Returns nothing here, where Play services gives a PendingResult<Status>. Only the request's
     * interval and priority are used, and positions come from one LocationManager provider rather
     * than from the fused provider.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager locationManager = locationManager(client);
        String[] ordine = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        String scelto = null;
        Location ultima = null;
        for (String provider : ordine) {
            if (locationManager.isProviderEnabled(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (scelto == null || (ultima == null && location != null)) {
                    scelto = provider;
                    ultima = location;
                }
            }
        }
        if (scelto == null) {
            return;
        }
        final android.location.LocationListener ascoltatore = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        ascoltatori.put(listener, ascoltatore);
        if (ultima != null) {
            final Location posizione = ultima;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ascoltatori.get(listener) == ascoltatore) {
                        listener.onLocationChanged(posizione);
                    }
                }
            });
        }
        locationManager.requestLocationUpdates(scelto, request.getInterval(), 0, ascoltatore, Looper.getMainLooper());
    }

    /**
     * Returns nothing here, where Play services gives a PendingResult<Status>.
     */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener ascoltatore = ascoltatori.remove(listener);
        if (ascoltatore != null) {
            locationManager(client).removeUpdates(ascoltatore);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
