package it.peldatra.meteogiuliacci.start;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.Callable;

import it.peldatra.meteogiuliacci.Home_;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.SplashActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the start and the tests: the stand-in server reached through the JVM
 * proxy settings, the location permission, the position, and the main looper.
 */
public class Device
{
    public static StubServer server;

    /**
     * Starts the stand-in server once, points the HTTP and HTTPS proxy settings at it, makes the
     * device trust its certificate (as a phone with that CA installed), and gives the device its
     * ANDROID_ID as a phone has one.
     */
    public static StubServer startServer(int port)
    {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        if (server == null)
        {
            server = StubServer.start(port);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
            System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stubserver");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return server;
    }

    public static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantLocation()
    {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Turns GPS on and makes the given coordinates its last known position. */
    public static void setPosition(double lat, double lng)
    {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Launches SplashActivity as the launcher would, with the location permission granted or denied
     * (answering the app's request as the user would) and the given position, follows it to Home_
     * (closing the splash video if one is shown) and gives Home_ once its content is there.
     */
    public static Home_ launch(boolean granted, double lat, double lng) throws Exception
    {
        if (granted)
            grantLocation();
        setPosition(lat, lng);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        if (!granted)
        {
            waitFor("the permission request", () -> shadow.getLastRequestedPermission() != null);
            // The permission dialog's intent is the first one started: it is not the next screen
            shadow.getNextStartedActivity();
            splash.onRequestPermissionsResult(SplashActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        final Intent[] next = new Intent[1];
        waitFor("Home_ or the splash video", () -> {
            next[0] = shadow.getNextStartedActivity();
            return next[0] != null || shadowOf((VideoView) splash.findViewById(R.id.splash_video)).getVideoURIString() != null;
        });
        if (next[0] == null)
        {
            splash.findViewById(R.id.close_video).performClick();
            next[0] = shadow.getNextStartedActivity();
        }
        final Home_ home = Robolectric.buildActivity(Home_.class, next[0]).setup().get();
        waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.main_content) != null);
        return home;
    }

    /** Runs the main looper, letting network and background threads answer, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call()))
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The visible texts of a view tree, one line each with the view's id name. */
    public static String screen(View view)
    {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            out.append(id).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
