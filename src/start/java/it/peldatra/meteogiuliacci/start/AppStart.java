package it.peldatra.meteogiuliacci.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.peldatra.meteogiuliacci.Home_;
import it.peldatra.meteogiuliacci.R;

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
        Home_ home = Device.launch(!"denied".equals(System.getProperty("start.permission", "granted")),
                Double.parseDouble(System.getProperty("start.lat", "41.8931")), Double.parseDouble(System.getProperty("start.lng", "12.4828")));
        System.out.println("== Home_ (" + home.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass().getSimpleName() + ") shows:");
        System.out.println(Device.screen(home.findViewById(R.id.home_toolbar)));
        System.out.println(Device.screen(home.findViewById(R.id.container_with_adv)));
        Device.server.stop();
        Device.server = null;
    }
}
