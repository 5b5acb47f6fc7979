/*
 * Singleton that turns the device location into a latitude,longitude string. getPosition first
 * checks fine-location permission, then prefers the location last pushed through updateLocation
 * and falls back to the fused provider's last known location through the stored GoogleApiClient,
 * which setGoogleApiClient must supply. Every path without a location returns an empty string.
 */
package it.peldatra.meteogiuliacci.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import it.peldatra.meteogiuliacci.SplashActivity;

public class PositionUtils
{
    private GoogleApiClient googleApiClient;
    private static PositionUtils instance = null;
    private Location location = null;

    public static PositionUtils getInstance()
    {
        if (instance == null)
            instance = new PositionUtils();

        return instance;
    }

    private PositionUtils()
    {

    }

    /**
     * Without permission it may start a request whose answer reaches the activity under
     * SplashActivity's request code, and returns empty text at once; when a rationale should be
     * shown, no request is made. Latitude 45.5 and longitude 9.2 give 45.5,9.2, while the log line
     * prints them in the opposite order.
     */
    public String getPosition(Activity activity)
    {
        // GPS
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, SplashActivity.MY_PERMISSIONS_REQUEST_LOCATION);
        }
        else
        {
            if (location != null)
            {
                Log.d(Ids.LOG_TAG, "POSITION: (" + location.getLongitude() + "," + location.getLatitude() + ")");
                return location.getLatitude() + "," + location.getLongitude();
            }
            else
            {
                // Needs a GoogleApiClient set beforehand; the fused API returns a cached fix,
                // which may be null, and does not wait for a new one.
                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (mLastLocation != null)
                {
                    Log.d(Ids.LOG_TAG, "POSITION LAST: (" + mLastLocation.getLongitude() + "," + mLastLocation.getLatitude() + ")");
                    return mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();
                }
            }
        }

        Log.d(Ids.LOG_TAG, "NO POSITION");

        return "";
    }

    public GoogleApiClient getGoogleApiClient()
    {
        return googleApiClient;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient)
    {
        this.googleApiClient = googleApiClient;
    }

    /**
     * Overrides the cached location; getPosition prefers it over the fused provider's last
     * location, with no check of its age.
     */
    public void updateLocation(Location location)
    {
        Log.d(Ids.LOG_TAG, "UPDATE POSITION");
        this.location = location;
    }
}
