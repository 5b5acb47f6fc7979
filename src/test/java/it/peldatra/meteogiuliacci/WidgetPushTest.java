/*
 * Robolectric tests that check the home-screen widget and the push-message handler. The widget
 * test calls the provider's onUpdate the way the system would, runs the ManualWidgetService it
 * starts until the service stops itself, and reads what the shadow widget host was given. A local
 * socket standing in as the HTTP/HTTPS proxy shows that no request is made while no town is saved.
 * Afterwards the proxy port goes back to Device.server, and the expected forecast values are
 * fetched from that server. The push test passes messages straight to the messaging service and
 * inspects the notification posted under the id it uses.
 */
package it.peldatra.meteogiuliacci;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.notifications.MyFirebaseMessagingService;
import it.peldatra.meteogiuliacci.start.Device;
import it.peldatra.meteogiuliacci.widget.ManualWidgetService;
import it.peldatra.meteogiuliacci.widget.MeteoGiuliacciAppWidgetProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget and the push message. */
@Config(shadows = WidgetPushTest.WidgetHost.class)
public class WidgetPushTest extends AppTest
{
    /** The system's widget host: views sent for a provider go to each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager
    {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views)
        {
            // Looks up the ids of the widgets created for this provider, so a provider-wide update
            // reaches getViewFor(id) just as an update by id would.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The system's update of the widget: the provider starts the service, which runs to its end. */
    private static void update(ShadowAppWidgetManager widgets, int id) throws Exception
    {
        // Clears earlier starts so the next started service is the one this onUpdate starts, not a
        // leftover from an earlier update.
        shadowOf(Device.app()).clearStartedServices();
        widgets.getAppWidgetProviderFor(id).onUpdate(Device.app(), AppWidgetManager.getInstance(Device.app()), new int[]{id});
        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals(ManualWidgetService.class.getName(), started.getComponent().getClassName());
        // Builds the IntentService around the captured intent; startCommand(0, 1) delivers it with
        // start id 1.
        final ManualWidgetService service = Robolectric.buildIntentService(ManualWidgetService.class, started).create().startCommand(0, 1).get();
        // An IntentService stops itself once its queue drains, so stopping means the widget's
        // views have been pushed.
        Device.waitFor("the widget service", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void widgetShowsFirstSavedTownAndOpensApp() throws Exception
    {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Device.app()));
        int id = widgets.createWidget(MeteoGiuliacciAppWidgetProvider.class, R.layout.meteo_giuliacci_appwidget);

        // No saved town: no request reaches the network.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            // Port 0 lets the OS pick a free port on loopback. With both proxy ports pointing at
            // it, any request the app sends through the proxy would reach this socket.
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            update(widgets, id);
            proxy.setSoTimeout(500);
            // With the 500 ms timeout, accept either gets a connection, which means a request was
            // made and the test fails, or throws SocketTimeoutException, the expected outcome
            // caught below.
            proxy.accept();
            fail("a request was made with no saved town");
        }
        catch (SocketTimeoutException expected)
        {
        }
        finally
        {
            // Sets the proxy back to the test server whatever happened, because the rest of the
            // test and later tests depend on it.
            System.setProperty("http.proxyPort", String.valueOf(Device.server.getPort()));
            System.setProperty("https.proxyPort", String.valueOf(Device.server.getPort()));
        }

        // Milano from the position, then Roma chosen later: Roma is the first saved town.
        Device.launch(true, 45.4642, 9.19);
        // Saves the town code that the widget is later expected to show as Roma.
        DbHelper.getInstance(Device.app()).insertOrUpdateComuneStorico("058091", false, true);
        update(widgets, id);
        // The town name shows the app name until data arrives, so waiting for it to change waits
        // for the loaded forecast.
        Device.waitFor("the widget's town", () -> !text(widgets.getViewFor(id), R.id.widget_loc_name).equals(Device.app().getString(R.string.app_name)));
        View view = widgets.getViewFor(id);

        JsonObject w;
        // Fetches the same widget endpoint through the proxy to get the expected values, so no
        // forecast figures are hard-coded.
        try (InputStreamReader in = new InputStreamReader(new URL("http://forecast-api.example/api/meteo/widget?loc=058091").openStream(), "UTF-8"))
        {
            w = new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("Data");
        }
        assertEquals("Roma", text(view, R.id.widget_loc_name));
        assertEquals(gradi(w, "Temperatura"), text(view, R.id.widget_loc_temp));
        assertEquals(gradi(w, "TemperaturaMin"), text(view, R.id.widget_loc_min));
        assertEquals(gradi(w, "TemperaturaMax"), text(view, R.id.widget_loc_max));
        assertEquals(w.get("ProbabilitaPioggia").getAsString() + "%", text(view, R.id.widget_prob));
        assertEquals(w.get("Previsione").getAsString(), text(view, R.id.widget_loc_testuale));
        // getIdentifier returns 0 when no drawable has that name, and in that case the widget is
        // expected to show sereno.
        int icon = Device.app().getResources().getIdentifier(w.get("Icona").getAsString(), "drawable", Device.app().getPackageName());
        ImageView img = (ImageView) view.findViewById(R.id.widget_loc_temp_img);
        assertEquals(icon != 0 ? icon : R.drawable.sereno, shadowOf(img.getDrawable()).getCreatedFromResId());

        // The click sends the widget's pending intent, which Robolectric records as a started
        // activity.
        view.findViewById(R.id.widget_click).performClick();
        Intent opened = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pushMessagePostsNotificationOpeningSplash() throws Exception
    {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with no data must post no notification.
        service.onMessageReceived(new RemoteMessage(null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Map<String, String> data = new HashMap<>();
        data.put("TITLE", "Allerta meteo");
        data.put("MESSAGE", "Temporali in arrivo");
        service.onMessageReceived(new RemoteMessage(data));
        Notification n = shadowOf(manager).getNotification(12220);
        // The notification's title is always the app name; TITLE becomes its text and MESSAGE its
        // sub-text.
        assertEquals(Device.app().getString(R.string.app_name), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Allerta meteo", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Temporali in arrivo", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(SplashActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
    }

    private static String gradi(JsonObject w, String key)
    {
        // Truncates toward zero: "21.7" gives 21 and "21°", and "-0.5" gives 0 and "0°".
        return (int) Double.parseDouble(w.get(key).getAsString()) + "°";
    }
}
