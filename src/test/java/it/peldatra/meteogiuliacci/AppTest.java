package it.peldatra.meteogiuliacci;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.start.Device;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.PositionUtils;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts as a freshly installed app (the process-wide singletons
 * cleared, as a new process has them) with the stand-in server reachable through the proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    @Before
    public void newProcess() throws Exception
    {
        // Picasso's singleton too: its threads end with each test; and the local broadcasts' one, which
        // would still hold the receivers of earlier tests' screens.
        for (Class<?> singleton : new Class<?>[]{Controller.class, DbHelper.class, PositionUtils.class, Picasso.class, LocalBroadcastManager.class})
        {
            java.lang.reflect.Field instance = singleton.getDeclaredField(singleton == Picasso.class ? "singleton"
                    : singleton == LocalBroadcastManager.class ? "mInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Device.startServer(0).guasto(0);
    }

    /** The text of the TextView with this id under root. */
    protected static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper with its clock moved on by ms, as time passing on the device. */
    protected static void idle(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
