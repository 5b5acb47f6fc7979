/*
 * Drives the home activity end to end, launched at fixed coordinates, and checks the forecast
 * wheel, the week and fifteen-day list, town search, event search and day reloads against the
 * shared Controller singleton and the answers of Device.server. Each test acts through clicks,
 * synthetic touch events or local broadcasts, then waits with Device.waitFor, idle or a short
 * sleep before reading views by id. The private helpers at the end build the expected strings
 * (degrees, dates, percentages) and find wheel children, list rows and fragments. Tests that stop
 * the server restart it in a finally block, so the tests after them still have one.
 */
package it.peldatra.meteogiuliacci.home;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.peldatra.meteogiuliacci.AppTest;
import it.peldatra.meteogiuliacci.Home_;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.fragment.CercaComuneFragment;
import it.peldatra.meteogiuliacci.fragment.DettaglioSettimanaFragment;
import it.peldatra.meteogiuliacci.fragment.HomeFragment;
import it.peldatra.meteogiuliacci.fragment.RicercaEventoFragment;
import it.peldatra.meteogiuliacci.fragment.RisultatiRicercaEventoFragment;
import it.peldatra.meteogiuliacci.fragment.VideoFragment;
import it.peldatra.meteogiuliacci.retrofit.EventoMeteo;
import it.peldatra.meteogiuliacci.retrofit.MeteoBase;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.start.Device;
import it.peldatra.meteogiuliacci.tools.CircleLayout;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.widget.ManualWidgetService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's forecast wheel and the screens it opens, from the start in Rome. */
public class HomeTest extends AppTest
{
    /** The wheel holds the day's slots twice and the current slot's details show; a drag shows another slot. */
    @Test
    public void homeShowsTheDayAndTheTurnedSlot() throws Exception
    {
        // The coordinates are central Rome's; the town name is expected to come out as "Roma" a
        // few lines below.
        Home_ home = Device.launch(true, 41.8931, 12.4828);
        idle(1000);
        List<MeteoBase> day = c().getCurrentDay();
        int n = day.size();
        CircleLayout wheel = home.findViewById(R.id.circle_layout);
        // Two copies of the day: with 8 slots the wheel has 16 children, and child i shows slot i
        // % n, so children 3 and 11 both show slot 3.
        assertEquals(2 * n, wheel.getChildCount());
        for (int i = 0; i < 2 * n; i++)
        {
            eq(c().getHour(day.get(i % n).getData()), wheel.getChildAt(i), R.id.item_hour);
            eq(deg(day.get(i % n).getTemperatura()), wheel.getChildAt(i), R.id.item_temp);
        }
        eq("Roma", home, R.id.home_nome_comune);
        // currentSlot returns an element of this same list, so indexOf finds its position.
        int current = day.indexOf(currentSlot());
        assertSlot(home, day.get(current));
        // The first entry of the current week is today; its minimum and maximum fill the header.
        MeteoEsteso today = c().getCurrentWeek().get(0);
        eq(deg(today.getTemperaturaMin()), home, R.id.home_temp_min);
        eq(deg(today.getTemperaturaMax()), home, R.id.home_temp_max);
        // Positions in this list match the names in boxes: an hour of "09" is index 1, so that
        // slot fills the "pomeriggio" box; any slot at another hour gets -1 and is skipped.
        List<String> hours = Arrays.asList("06", "09", "15", "21");
        String[] boxes = {"mattina", "pomeriggio", "sera", "notte"};
        for (MeteoBase slot : day)
        {
            int box = hours.indexOf(c().getOra(slot.getData()));
            if (box < 0)
                continue;
            // The value is truncated and drives both the text and the glyph index: 45 gives (45 -
            // 1) / 20 = 2, the third glyph; 0 and 1 both give index 0; 100 gives 99 / 20 = 4, the
            // cap.
            int p = slot.getProbabilitaPioggia().intValue();
            // The view id is looked up by name, e.g. box 2 gives
            // dettaglio_previsioni_percentuale_sera.
            eq(p + " %", home, id("dettaglio_previsioni_percentuale_" + boxes[box]));
            eq(slot.getPrecipitazioniCorretto() + " " + slot.getPrecipitazioniUnitaCorretto(), home, id("dettaglio_previsioni_quantita_" + boxes[box]));
            // Rain glyph in 20-point bands: 0-20, 21-40, 41-60, 61-80, then the first glyph again above 80
            eq("\ue1af\ue27d\ue27e\ue27f\ue1af".charAt(Math.min(4, Math.max(0, p - 1) / 20)) + "", home,
                    id("dettaglio_previsioni_percentuale_" + boxes[box] + "_icon"));
        }

        // One step's drag clockwise brings the slot before the current one to the pointer
        drag(wheel, 360f / (2 * n));
        idle(1000);
        // The modulo wraps backwards: with n = 8 and current = 0 the expected slot is 7, the last
        // one.
        assertSlot(home, day.get((current + n - 1) % n));
        // A child of the second copy stands for the same slot
        wheel.rotateViewToCenter(wheel.getChildAt(n + (current + 2) % n));
        idle(1000);
        assertSlot(home, day.get((current + 2) % n));
    }

    /** cambia_giorno opens the week; its footer adds the following days; a tapped day shows on home. */
    @Test
    public void weekAndFifteenDaysPickADay() throws Exception
    {
        Home_ home = Device.launch(true, 41.8931, 12.4828);
        home.findViewById(R.id.cambia_giorno).performClick();
        idle(100);
        assertTrue(main(home) instanceof DettaglioSettimanaFragment);
        RecyclerView list = home.findViewById(R.id.dettaglio_settimana_recycler);
        eq("Roma", row(list, 0), R.id.meteo_esteso_header_nome_localita);
        // The header shows the slot in effect now
        eq(deg(currentSlot().getTemperatura()), row(list, 0), R.id.meteo_esteso_header_temperatura);
        // One header row, seven day rows at positions 1 to 7, and the footer at 8.
        assertEquals(9, list.getAdapter().getItemCount());
        // Row i holds the date i - 1 days from today, so row 1 is today.
        for (int i = 1; i <= 7; i++)
            eq(date(i - 1), row(list, i), R.id.item_meteo_esteso_data);

        // A second tap on the footer before the answer asks no second time
        View footer = row(list, 8);
        footer.performClick();
        footer.performClick();
        // Sixteen items means the header plus fifteen days, with no footer left.
        Device.waitFor("the 15 days", () -> list.getAdapter().getItemCount() == 16);
        // The extra wait gives a second answer, had one been asked for, time to change the count
        // before it is checked again.
        Thread.sleep(300);
        idle(100);
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals(15, c().getCurrentWeek().size());
        for (int i = 8; i <= 15; i++)
            eq(date(i - 1), row(list, i), R.id.item_meteo_esteso_data);

        // Row 12 holds the date eleven days from today.
        row(list, 12).performClick();
        // A hidden progress wheel marks the end of the load; the fragment and the date alone can
        // be in place before it finishes.
        Device.waitFor("the picked day on home", () -> main(home) instanceof HomeFragment
                && c().getCurrentDateMappa().equals(date(11)) && !visible(home, R.id.progress_wheel));
        eq(c().getCurrentDateHome(), home, R.id.home_data);
        // Every slot of the loaded day must belong to the picked date.
        for (MeteoBase slot : c().getCurrentDay())
            assertEquals(date(11), c().getDateMeteoEsteso(slot.getData()));
        idle(1000);
        // currentSlot now reads the picked day's slots, matched by time of day.
        assertSlot(home, currentSlot());
    }

    /** cerca_comune filters the towns; the tapped one shows on home, enters the history and updates the widget. */
    @Test
    public void changeTownFromHome() throws Exception
    {
        Home_ home = Device.launch(true, 41.8931, 12.4828);
        ShadowApplication app = shadowOf(Device.app());
        // Empties the queue of started services, so the one read after the town change is the
        // service that the change started.
        while (app.getNextStartedService() != null)
            ;
        home.findViewById(R.id.cerca_comune).performClick();
        idle(100);
        assertTrue(main(home) instanceof CercaComuneFragment);
        EditText box = home.findViewById(R.id.cerca_box);
        RecyclerView list = home.findViewById(R.id.cerca_comune_recycler);
        // Under three letters the towns keep the query's order (by name); from three on, closest name length first
        box.setText("Ve");
        assertEquals("[Venezia - VE, Venosa - PZ, Ventimiglia - IM]", rows(list));
        // From three letters on, Venosa (6 letters) comes before Venezia (7) and Ventimiglia (11).
        box.setText("Ven");
        assertEquals("[Venosa - PZ, Venezia - VE, Ventimiglia - IM]", rows(list));

        // After "Ven" the first row is Venosa.
        row(list, 0).performClick();
        Device.waitFor("Venosa on home", () -> main(home) instanceof HomeFragment
                && text(home, R.id.home_nome_comune).equals("Venosa") && !visible(home, R.id.progress_wheel));
        // The picked town must be the first entry of the history.
        assertEquals("076095", DbHelper.getInstance(home).queryLocalitaJoin().getFirst().getCodice());
        assertEquals(ManualWidgetService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        idle(1000);
        assertSlot(home, currentSlot());
        // Asks the server directly for the picked town's week and takes its first day, to compare
        // with the header.
        MeteoEsteso today = c().getMeteoGiuliacciService().getDettagliSettimana("076095").execute().body().getData().get(0);
        eq(deg(today.getTemperaturaMin()), home, R.id.home_temp_min);
        eq(deg(today.getTemperaturaMax()), home, R.id.home_temp_max);
    }

    /** The event wheel lists the config's events; a found event lists its days; a tapped day shows on home. */
    @Test
    public void searchAnEventAndShowADay() throws Exception
    {
        Home_ home = Device.launch(true, 41.8931, 12.4828);
        // Read before leaving home, since the event screen must show the same value.
        String temperatura = text(home, R.id.home_temperatura_corrente);
        home.findViewById(R.id.ricerca_evento).performClick();
        idle(100);
        assertTrue(main(home) instanceof RicercaEventoFragment);
        eq(temperatura, home, R.id.ricerca_evento_temperatura_corrente);
        CircleLayout wheel = home.findViewById(R.id.circle_layout);
        List<EventoMeteo> events = c().getConfig().getEventiMeteoSearch();
        // The event wheel holds the config's list twice, like the forecast wheel.
        assertEquals(2 * events.size(), wheel.getChildCount());
        for (int i = 0; i < wheel.getChildCount(); i++)
            eq(events.get(i % events.size()).getNome(), wheel.getChildAt(i), R.id.item_text);
        // Asks the server directly with the launch town's code; the assertion below guards the
        // indexing further down.
        List<MeteoEsteso> found = c().getMeteoGiuliacciService().ricercaEventoMeteo("058091", "sole").execute().body().getData();
        assertTrue(found.size() > 0);

        // The child is found by its item_value text, not by the shown name.
        tap(wheel, event(wheel, "sole"));
        Device.waitFor("the results", () -> main(home) instanceof RisultatiRicercaEventoFragment);
        idle(100);
        eq("Sole", home, R.id.titolo);
        RecyclerView list = home.findViewById(R.id.dettaglio_settimana_recycler);
        // One header row plus one row per found day, so found day i sits at row i + 1.
        assertEquals(found.size() + 1, list.getAdapter().getItemCount());
        for (int i = 0; i < found.size(); i++)
            eq(c().getDateMeteoEsteso(found.get(i).getData()), row(list, i + 1), R.id.item_meteo_esteso_data);

        // The last found day, at row found.size().
        final MeteoEsteso day = found.get(found.size() - 1);
        row(list, found.size()).performClick();
        Device.waitFor("the found day on home", () -> main(home) instanceof HomeFragment
                && c().getCurrentDateMappa().equals(c().getDateMeteoEsteso(day.getData())) && !visible(home, R.id.progress_wheel));
        eq(c().getCurrentDateHome(), home, R.id.home_data);
        eq(deg(day.getTemperaturaMin()), home, R.id.home_temp_min);
        eq(deg(day.getTemperaturaMax()), home, R.id.home_temp_max);
        idle(1000);
        assertSlot(home, currentSlot());
        // A clear day has no chance of rain: its row is hidden
        assertTrue(!visible(home, R.id.home_probabilità_container));
    }

    /** The event search's other ends: no day found (Palermo never has snow) opens the no_neve video; a server KO shows its message. */
    @Test
    public void eventNotFoundAndServerKo() throws Exception
    {
        Home_ home = Device.launch(true, 38.1157, 13.3615);
        eq("Palermo", home, R.id.home_nome_comune);
        home.findViewById(R.id.ricerca_evento).performClick();
        idle(100);
        CircleLayout wheel = home.findViewById(R.id.circle_layout);
        tap(wheel, event(wheel, "neve"));
        // The video opens as a fragment under the "TAG" tag, not in the main content.
        Device.waitFor("the video", () -> home.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        idle(100);
        VideoFragment video = (VideoFragment) home.getSupportFragmentManager().findFragmentByTag("TAG");
        // The expected URI points at the raw no_neve resource of the app's own package.
        assertEquals("android.resource://" + home.getPackageName() + "/" + R.raw.no_neve,
                shadowOf((VideoView) video.getView().findViewById(R.id.video)).getVideoURIString());
        video.getView().findViewById(R.id.close_video).performClick();
        idle(100);

        // A town the server does not know (e.g. dropped from its list) makes it answer KO
        c().getCurrentLocalita().setCodice("999999");
        // The same request made directly gives the message the dialog must repeat.
        String message = c().getMeteoGiuliacciService().ricercaEventoMeteo("999999", "sole").execute().body().getMessage();
        tap(wheel, event(wheel, "sole"));
        Device.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(shown).getMessage().toString());
        shown.dismiss();

        // Back before the answer: a KO, or a network failure, shows nothing on the screen left
        tap(wheel, event(wheel, "sole"));
        home.onBackPressed();
        Thread.sleep(300);
        idle(100);
        home.findViewById(R.id.ricerca_evento).performClick();
        idle(100);
        // With the server stopped and cleared, the next request fails at the network level instead
        // of getting an answer.
        Device.server.stop();
        Device.server = null;
        try
        {
            CircleLayout again = home.findViewById(R.id.circle_layout);
            tap(again, event(again, "sole"));
            home.onBackPressed();
            Thread.sleep(300);
            idle(100);
        }
        finally
        {
            // Runs even if the block throws, so the tests after this one have a server again.
            Device.startServer(0);
        }
        // The same dialog as before means neither late answer opened a new one.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main(home) instanceof HomeFragment);
    }

    /** Loading a day: broadcasts reload once each, also after a rebuild and a pause; an HTTP error says KO; a network failure says so and gives the screen back. */
    @Test
    public void dayReloadsAndLoadErrors() throws Exception
    {
        Home_ home = Device.launch(true, 41.8931, 12.4828);
        // The date of the day's first slot, sent as the broadcast's "date" extra.
        String today = c().getCurrentDay().get(0).getData();
        reload(today);
        Device.waitFor("the rebuilt home", () -> !visible(home, R.id.progress_wheel));
        // After the rebuild the ad container holds one child, not one per load.
        assertEquals("one banner", 1, ((ViewGroup) home.findViewById(R.id.detail_ad_container)).getChildCount());

        // A town the server does not know answers KO: one toast a broadcast
        c().getCurrentLocalita().setCodice("999999");
        reload(today);
        Device.waitFor("the KO toast", () -> ShadowToast.shownToastCount() == 1);
        // The extra wait would let a second toast from the same broadcast show, which the count
        // below would catch.
        Thread.sleep(300);
        idle(100);
        assertEquals(1, ShadowToast.shownToastCount());
        // The app goes to the background and comes back
        new Instrumentation().callActivityOnPause(home);
        new Instrumentation().callActivityOnResume(home);
        idle(100);
        reload(today);
        Device.waitFor("the KO toast after the pause", () -> ShadowToast.shownToastCount() == 2);
        // Sets back the launch town's code before the next loads.
        c().getCurrentLocalita().setCodice("058091");

        // guasto(503) stays in force until guasto(0); the day load meanwhile must toast "KO", the
        // third toast.
        Device.server.guasto(503);
        // Row 2 of the week is tomorrow.
        row(week(home), 2).performClick();
        Device.waitFor("the KO toast of the HTTP error", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("KO", ShadowToast.getTextOfLatestToast());
        Device.server.guasto(0);

        // The list is opened while the server still runs; row 3, two days ahead, is then clicked
        // with none.
        RecyclerView list = week(home);
        Device.server.stop();
        Device.server = null;
        try
        {
            row(list, 3).performClick();
            Device.waitFor("the network error", () -> home.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        }
        finally
        {
            Device.startServer(0);
        }
        // After the network failure the spinner is hidden and the details are shown again.
        assertTrue(!visible(home, R.id.progress_wheel) && visible(home, R.id.dettaglio_previsioni_scroll));
        eq(c().getCurrentDateHome(), home, R.id.home_data);
    }

    /** Opens the week's screen with cambia_giorno and gives its list. */
    private static RecyclerView week(Home_ home)
    {
        home.findViewById(R.id.cambia_giorno).performClick();
        idle(100);
        return home.findViewById(R.id.dettaglio_settimana_recycler);
    }

    /** The update broadcast that the week's screen sends for a day. */
    private static void reload(String date)
    {
        LocalBroadcastManager.getInstance(Device.app()).sendBroadcast(new Intent(HomeFragment.GIULIACCI_UPDATE_HOME).putExtra("date", date));
        // LocalBroadcastManager delivers on the main looper, so the idle lets the receiver run.
        idle(10);
    }

    /** The slot of the shown day in effect at this time of day: its last one begun by now. */
    private static MeteoBase currentSlot()
    {
        // Times are compared as zero-padded "HH:mm" strings, whose text order is time order.
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        // Before the first slot's hour, the first slot is the answer.
        MeteoBase current = c().getCurrentDay().get(0);
        // The last match in list order wins: with slots at 06:00, 09:00 and 15:00 and now 14:20,
        // it is 09:00, given slots in ascending hour order.
        for (MeteoBase slot : c().getCurrentDay())
            if (c().getHour(slot.getData()).compareTo(now) <= 0)
                current = slot;
        return current;
    }

    /** The slot's hour is at the wheel's pointer (its rightmost child) and its details fill the panel. */
    private static void assertSlot(Home_ home, MeteoBase slot)
    {
        CircleLayout wheel = home.findViewById(R.id.circle_layout);
        // The pointer is the child with the greatest right edge; on a tie the earlier child stays.
        View pointed = wheel.getChildAt(0);
        for (int i = 1; i < wheel.getChildCount(); i++)
            if (wheel.getChildAt(i).getRight() > pointed.getRight())
                pointed = wheel.getChildAt(i);
        eq(c().getHour(slot.getData()), pointed, R.id.item_hour);
        eq(deg(slot.getTemperatura()), home, R.id.home_temperatura_corrente);
        eq(deg(slot.getTemperatura()), home, R.id.dettaglio_previsioni_temperatura);
        eq(slot.getPrevisione(), home, R.id.dettaglio_previsioni_testuali);
        eq(c().getIcon(slot.getIcona()), home, R.id.home_immagine_corrente_lvl_1);
        eq(slot.getUmidita().intValue() + "%", home, R.id.dettaglio_previsioni_umidità);
        eq(slot.getIndiceUV().intValue() + "", home, R.id.dettaglio_previsioni_uv);
        eq(slot.getPressione().intValue() + "hpa", home, R.id.dettaglio_previsioni_pressione);
        eq(slot.getZeroTermico().intValue() + " m", home, R.id.dettaglio_previsioni_zero_termico);
        eq(slot.getOraAlba().substring(0, 5), home, R.id.dettaglio_previsioni_sunrise);
        eq(slot.getOraTramonto().substring(0, 5), home, R.id.dettaglio_previsioni_sunset);
        // The same direction also turns the arrow below: NE is index 3, so 135°.
        eq(slot.getVentoVelocitaMax() + " km/h " + slot.getVentoDirezione(), home, R.id.dettaglio_previsioni_vento);
        // The arrow turns 45° a compass step clockwise from O (0°)
        assertEquals(45f * Arrays.asList("O", "NO", "N", "NE", "E", "SE", "S", "SO").indexOf(slot.getVentoDirezione()),
                home.findViewById(R.id.dettaglio_previsioni_vento_direzione).getRotation(), 0);
        int p = slot.getProbabilitaPioggia().intValue();
        eq(" PROBABILITÀ " + p + "%", home, R.id.home_probabilita);
        // The rain row is visible exactly when the truncated chance is not zero.
        assertEquals(p != 0, visible(home, R.id.home_probabilità_container));
    }

    /** A finger drag on the wheel from 3 o'clock, turning it clockwise by these degrees. */
    private static void drag(View wheel, float degrees)
    {
        // The centre of the wheel, and a radius of a third of its height.
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = wheel.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Six events 20 ms apart: a down at angle 0, four moves reaching a quarter, half, three
        // quarters and all of the angle, then an up at the full angle; with 22.5° the moves sit at
        // 5.625°, 11.25°, 16.875° and 22.5°.
        for (int i = 0; i <= 5; i++)
        {
            // Screen y grows downwards, so a growing angle with +sin moves clockwise on screen.
            double a = Math.toRadians(degrees * Math.min(i, 4) / 4);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), 0));
        }
    }

    /** A finger tap on this child of the wheel. */
    private static void tap(View wheel, View child)
    {
        // The child's bounds are relative to the wheel, so its centre is in the coordinates the
        // wheel's touch events use.
        float x = (child.getLeft() + child.getRight()) / 2f, y = (child.getTop() + child.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up 50 ms after the down at the same point, with no move between them.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns the first child, in child order, whose item_value text equals codice.
     */
    private static View event(CircleLayout wheel, String codice)
    {
        for (int i = 0; ; i++)
            if (text(wheel.getChildAt(i), R.id.item_value).equals(codice))
                return wheel.getChildAt(i);
    }

    /**
     * The item_comune_nome text of every item, joined in List.toString form, e.g. "[Venosa - PZ,
     * Venezia - VE]".
     */
    private static String rows(RecyclerView list)
    {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(text(row(list, i), R.id.item_comune_nome));
        return names.toString();
    }

    /** The list's row at this position, scrolled into view as the user would. */
    private static View row(RecyclerView list, int position)
    {
        // findViewHolderForAdapterPosition gives null for a row not laid out, hence the scroll and
        // the idle first.
        list.scrollToPosition(position);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Controller c()
    {
        // Each test reads the app's state through this shared instance.
        return Controller.getInstance();
    }

    private static String deg(Double value)
    {
        // intValue truncates towards zero: 23.7 gives "23°" and -0.5 gives "0°".
        return value.intValue() + "°";
    }

    private static String date(int daysFromToday)
    {
        // E.g. 11 gives the date eleven days from today in dd/MM/yyyy form.
        return LocalDate.now().plusDays(daysFromToday).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static int id(String name)
    {
        // Builds ids at run time from names such as the rain boxes' ids.
        return Device.app().getResources().getIdentifier(name, "id", Device.app().getPackageName());
    }

    private static Object main(Home_ home)
    {
        // The fragment now in the main content area, the one the screens replace.
        return home.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static boolean visible(Home_ home, int id)
    {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void eq(String expected, Object root, int id)
    {
        assertEquals(expected, text(root, id));
    }

    private static String text(Object root, int id)
    {
        // root must be a View or a Home_; any other object fails the cast.
        View v = root instanceof View ? ((View) root).findViewById(id) : ((Home_) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
