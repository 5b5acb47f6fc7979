/*
 * Runs SplashActivity under Robolectric against the test server and checks where it ends. It can
 * reach Home_ with the position's town or the one picked in the search, show the splash video and
 * its ways out, or show an error dialog. The splash helper launches it, answers the permission,
 * and steps the looper until it finishes, sets a video or shows a dialog. The checks compare
 * screens and DbHelper with answers read straight from the server through server(). Some tests
 * move the default time zone or the proxy ports, and restore puts both back after every test.
 */
package it.peldatra.meteogiuliacci;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.fragment.CercaComunePrimoAvvioFragment;
import it.peldatra.meteogiuliacci.fragment.HomeFragment;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.start.Device;
import it.peldatra.meteogiuliacci.tools.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up: SplashActivity's chain to Home_ with and without a position, the splash video, and its error dialogs. */
public class StartupTest extends AppTest
{
    /**
     * Zone taken when the instance is made, before any test changes it; townsAtVideoHour moves the
     * default and restore sets this back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore()
    {
        TimeZone.setDefault(zone);
        // Points both proxies back at the server after tests that aimed them at a closed port.
        System.setProperty("http.proxyPort", String.valueOf(Device.server.getPort()));
        System.setProperty("https.proxyPort", String.valueOf(Device.server.getPort()));
    }

    @Test
    public void startWithPositionShowsTheNearestTown() throws Exception
    {
        // The app's own requests all go over HTTPS: plain HTTP is closed during the start
        ServerSocket closed = new ServerSocket(0);
        // Binding port 0 and closing it gives a port nothing listens on, so any plain-HTTP request
        // is refused.
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        Home_ home = Device.launch(true, 41.8931, 12.4828);
        // Restored right after launch because server() below reads the server over plain HTTP.
        System.setProperty("http.proxyPort", String.valueOf(Device.server.getPort()));
        assertEquals("Roma", text(home, R.id.home_nome_comune));
        assertEquals(new SimpleDateFormat("EEEE - dd/MM/yyyy", Locale.getDefault()).format(new Date()), text(home, R.id.home_data));
        // The slot index is the shown hour's first two digits divided by 3, so 14:00 picks slot 4.
        JsonObject slot = server("/api/Meteo/DettaglioGiornata?loc=058091&giorno=" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))
                .getAsJsonArray("Data").get(Integer.parseInt(text(home, R.id.home_orario_corrente).substring(0, 2)) / 3).getAsJsonObject();
        // The int cast truncates the slot's temperature, so 18.7 shows as 18°.
        assertEquals((int) slot.get("Temperatura").getAsDouble() + "°", text(home, R.id.home_temperatura_corrente));
        List<String> stored = new ArrayList<>();
        for (Localita l : DbHelper.getInstance(home).queryLocalitaByName(""))
            stored.add(l.getNome());
        // The stored towns, in query order, must equal the server's list sorted by name.
        assertEquals(serverTowns(), stored);
        // The first history entry is the same code whose day detail the home screen showed above.
        assertEquals("058091", DbHelper.getInstance(home).queryLocalitaJoin().getFirst().getCodice());
    }

    @Test
    public void firstStartWithoutPositionAsksForATown() throws Exception
    {
        Home_ home = Device.launch(false, 41.8931, 12.4828);
        // Without the permission, the app shows the first-start town search instead of the home
        // screen.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof CercaComunePrimoAvvioFragment);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.cerca_comune_recycler);
        // Before typing, the list holds every town the server lists.
        assertEquals(serverTowns().size(), list.getAdapter().getItemCount());
        ((EditText) home.findViewById(R.id.cerca_box)).setText("mil");
        // Typing filters the adapter, but children appear only on layout, which this test runs by
        // hand.
        layout(list);
        assertEquals(1, list.getChildCount());
        // Rows read as name, dash, province.
        assertEquals("Milano - MI", ((TextView) list.getChildAt(0)).getText().toString());
        // The backend failing with an HTTP error: both loads say KO and the search stays for another pick
        Device.server.guasto(503);
        list.getChildAt(0).performClick();
        Device.waitFor("both KO toasts", () -> ShadowToast.showedToast("KO") && ShadowToast.showedToast("KO DETTAGLIO SETTIMANA"));
        // After the failure the search screen stays, so the same row can be clicked again.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof CercaComunePrimoAvvioFragment);
        Device.server.guasto(0);
        list.getChildAt(0).performClick();
        Device.waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFragment);
        assertEquals("Milano", text(home, R.id.home_nome_comune));
        // With the server back, the same pick reaches HomeFragment and becomes the first history
        // entry.
        assertEquals("015146", DbHelper.getInstance(home).queryLocalitaJoin().getFirst().getCodice());
    }

    /** A slot whose video key names no raw video goes straight to Home_; one that names a video shows it paused, and play then its end, an error or close open Home_. */
    @Test
    public void splashVideoLeadsToHome() throws Exception
    {
        // Index 0 is the position whose current slot has a video, index 1 the one without.
        double[][] towns = townsAtVideoHour();
        SplashActivity splash = splash(true, towns[1]);
        // A key naming no raw video sets no URI, and the splash goes straight on.
        assertNull(shadowOf((VideoView) splash.findViewById(R.id.splash_video)).getVideoURIString());
        assertHome(splash);
        // One run per way out: playing to the end, a playback error, the close button.
        for (int ending = 0; ending < 3; ending++)
        {
            splash = splash(true, towns[0]);
            VideoView video = (VideoView) splash.findViewById(R.id.splash_video);
            ShadowVideoView shadow = shadowOf(video);
            assertTrue(Controller.getInstance().getConfig().getSplashInterstitial().isVisible());
            // The key the splash used: the current day's slot for hour / 3.
            String key = Controller.getInstance().getCurrentDay().get(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 3).getChiaveVideo();
            // The URI names the raw resource by its numeric id, not by the key.
            assertEquals("android.resource://" + splash.getPackageName() + "/" + raw(key), shadow.getVideoURIString());
            View play = splash.findViewById(R.id.play_video);
            if (ending == 0)
            {
                // The container stays invisible until the player is prepared.
                assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_video_container).getVisibility());
                shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
                assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_video_container).getVisibility());
                assertTrue(video.isPlaying());
                // After 500 ms of clock the video is paused with play and close shown, so it waits
                // for the user.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                assertFalse(video.isPlaying());
                assertEquals(View.VISIBLE, play.getVisibility());
                assertEquals(View.VISIBLE, splash.findViewById(R.id.close_video).getVisibility());
                play.performClick();
                assertTrue(video.isPlaying());
                assertEquals(View.GONE, play.getVisibility());
                // The completion callback ends the first run.
                shadow.getOnCompletionListener().onCompletion(new MediaPlayer());
            }
            else if (ending == 1)
                assertTrue(shadow.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
            else
                splash.findViewById(R.id.close_video).performClick();
            assertHome(splash);
        }
    }

    /** Server KO (no town near the position, a malformed position, a stored town the server no longer knows) and no network end in a dialog. */
    @Test
    public void startUpErrors() throws Exception
    {
        // Expected text is whatever message the server gives for that query, so the test is
        // independent of its wording; NaN appears as NaN in the query.
        assertEquals(server("/api/Config/ComuniByPosizione?latLng=0.0,0.0").get("Message").getAsString(), dialog(splash(true, new double[]{0, 0})));
        assertEquals(server("/api/Config/ComuniByPosizione?latLng=NaN,NaN").get("Message").getAsString(), dialog(splash(true, new double[]{Double.NaN, Double.NaN})));

        Localita atlantide = new Localita();
        atlantide.setCodice("999999");
        atlantide.setNome("Atlantide");
        atlantide.setProvincia("AT");
        DbHelper.getInstance(Device.app()).insertComuni(Collections.singletonList(atlantide));
        DbHelper.getInstance(Device.app()).insertOrUpdateComuneStorico("999999", false, true);
        // With the permission denied, the start uses the stored town, and the server's message for
        // its weekly summary becomes the dialog.
        assertEquals(server("/api/Meteo/SintesiSettimana?loc=999999").get("Message").getAsString(), dialog(splash(false, new double[]{41.8931, 12.4828})));

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        // With both proxies on a closed port every request fails to connect, which gives the app's
        // own net_error text instead of a server message.
        assertEquals(Device.app().getString(R.string.net_error), dialog(splash(true, new double[]{41.8931, 12.4828})));
    }

    private static String text(Home_ home, int id)
    {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static int raw(String key)
    {
        // 0 when no raw resource has that name, which tells towns with a video from those without.
        return Device.app().getResources().getIdentifier(key, "raw", Device.app().getPackageName());
    }

    /** An answer of the stand-in server, reached through the proxy settings as the app reaches it. */
    private static JsonObject server(String path) throws Exception
    {
        // The request goes to the proxy set by Device.startServer, which answers for this host.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://forecast-api.example" + path).openConnection();
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8"))
        {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    private static List<String> serverTowns() throws Exception
    {
        List<String> names = new ArrayList<>();
        for (JsonElement town : server("/api/config/ListaComuni").getAsJsonArray("Data"))
            names.add(town.getAsJsonObject().get("Nome").getAsString());
        // Sorted, since the stored list it is compared with comes back in name order.
        Collections.sort(names);
        return names;
    }

    /**
     * Moves the default time zone (shared by app and server) to an hour one hour into a slot at which one town's
     * current slot has a video key naming a raw video and another's has not; gives their {lat, lng}, video first.
     */
    private static double[][] townsAtVideoHour() throws Exception
    {
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(StartupTest.class.getResourceAsStream("/server-data/meteo.json"), "UTF-8"))
        {
            data = new Gson().fromJson(in, JsonObject.class);
        }
        // Hours 1, 4, …, 19, each one hour into a three-hour slot. The offset is hour minus the
        // current UTC hour, wrapped into -12..11. For UTC 22 and hour 1, floorMod(1 - 22 + 12, 24)
        // - 12 = 3, and 22 + 3 is 1 o'clock.
        int utc = LocalTime.now(ZoneOffset.UTC).getHour();
        for (int hour = 1; hour < 21; hour += 3)
        {
            ZoneOffset offset = ZoneOffset.ofHours(Math.floorMod(hour - utc + 12, 24) - 12);
            double[][] towns = new double[2][];
            for (JsonElement town : data.getAsJsonArray("Comuni"))
            {
                JsonObject c = town.getAsJsonObject();
                // LocalDate.now(offset) gives the local day at that offset, which can differ from
                // the UTC day.
                String key = server("/api/Meteo/DettaglioGiornata?loc=" + c.get("Codice").getAsString() + "&giorno=" + LocalDate.now(offset).format(DateTimeFormatter.BASIC_ISO_DATE))
                        .getAsJsonArray("Data").get(hour / 3).getAsJsonObject().get("ChiaveVideo").getAsString();
                // A later town of the same kind overwrites an earlier one; one of each is enough.
                towns[raw(key) != 0 ? 0 : 1] = new double[]{c.get("Lat").getAsDouble(), c.get("Lng").getAsDouble()};
            }
            if (towns[0] != null && towns[1] != null)
            {
                // The default zone changes only once an hour with both kinds is found, so the app
                // and this test read the same local hour.
                TimeZone.setDefault(TimeZone.getTimeZone(offset));
                return towns;
            }
        }
        throw new AssertionError("no hour with a town with and one without a splash video");
    }

    /** Launches SplashActivity at the position, answering the permission request, and runs it until it starts Home_, sets a video or shows a dialog. */
    private static SplashActivity splash(boolean granted, double[] position) throws Exception
    {
        // Clears the latest dialog so an earlier run's dialog can't end the wait at once.
        ShadowAlertDialog.reset();
        if (granted)
            Device.grantLocation();
        else
            shadowOf(Device.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Device.setPosition(position[0], position[1]);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        if (!granted)
        {
            Device.waitFor("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
            splash.onRequestPermissionsResult(SplashActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        // Each condition ends the chain: finishing means Home_ was started, a dialog means an
        // error, a URI means the video is shown.
        Device.waitFor("the end of the splash chain", () -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
                || shadowOf((VideoView) splash.findViewById(R.id.splash_video)).getVideoURIString() != null);
        return splash;
    }

    private static void assertHome(SplashActivity splash)
    {
        assertEquals(Home_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash must have started Home_ and finished itself.
        assertTrue(splash.isFinishing());
    }

    private static String dialog(SplashActivity splash)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // An error keeps the splash open behind a visible dialog.
        assertFalse(splash.isFinishing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static void layout(View view)
    {
        // Runs pending tasks, such as the filter's result, then an exact 1080 by 1920 measure and
        // layout make the RecyclerView bind its rows.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
