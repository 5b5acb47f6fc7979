package it.peldatra.meteogiuliacci.start;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import it.peldatra.meteogiuliacci.Home_;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: starts the stand-in server, launches SplashActivity
 * as the launcher would, answers the location permission and gives the position from the settings
 * start.permission (granted/denied), start.lat and start.lng, follows the app to Home_ (closing the
 * splash video if one is shown) and prints what Home_'s screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        Device.startServer(Integer.getInteger("start.port", 0));
        boolean granted = !"denied".equals(System.getProperty("start.permission", "granted"));
        if (granted)
            Device.grantLocation();
        Device.setPosition(Double.parseDouble(System.getProperty("start.lat", "41.8931")), Double.parseDouble(System.getProperty("start.lng", "12.4828")));

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        if (!granted)
        {
            Device.waitFor("the permission request", () -> shadow.getLastRequestedPermission() != null);
            splash.onRequestPermissionsResult(SplashActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        final Intent[] next = new Intent[1];
        Device.waitFor("Home_ or the splash video", () -> {
            next[0] = shadow.getNextStartedActivity();
            return next[0] != null || shadowOf((VideoView) splash.findViewById(R.id.splash_video)).getVideoURIString() != null;
        });
        if (next[0] == null)
        {
            System.out.println("== Splash video shown: closing it");
            splash.findViewById(R.id.close_video).performClick();
            next[0] = shadow.getNextStartedActivity();
        }
        final Home_ home = Robolectric.buildActivity(Home_.class, next[0]).setup().get();
        Device.waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.main_content) != null);
        Device.waitFor("the screen to settle", () -> true);
        System.out.println("== Home_ (" + home.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass().getSimpleName() + ") shows:");
        System.out.println(Device.screen(home.findViewById(R.id.container_with_adv)));
        System.out.println(Device.screen(home.findViewById(R.id.home_toolbar)));
        Device.server.stop();
    }
}
