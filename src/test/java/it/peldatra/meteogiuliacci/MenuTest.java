/*
 * Drives Home_'s drawer menu under Robolectric as a user would. Each test launches the app with
 * the location permission granted at one fixed position. It opens the drawer with menu_button and
 * slides it by stepping the main looper's clock, then clicks rows found by their visible names.
 * Rows are reached through adapter positions, each scrolled into view first, so names, towns, bell
 * and the name-based row all rest on row(menu, int). Results are checked against the screens,
 * DbHelper's tables and the config the server returns for this device. Waits use Device.waitFor,
 * or await where Picasso needs the clock to move.
 */
package it.peldatra.meteogiuliacci;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

import it.peldatra.meteogiuliacci.adapter.ScreenSlidePagerAdapter;
import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.fragment.HomeFragment;
import it.peldatra.meteogiuliacci.fragment.ImageFragment;
import it.peldatra.meteogiuliacci.fragment.ImageFragment_;
import it.peldatra.meteogiuliacci.fragment.MappeFragment;
import it.peldatra.meteogiuliacci.fragment.RadarFragment;
import it.peldatra.meteogiuliacci.fragment.RadarVirtualeFragment;
import it.peldatra.meteogiuliacci.fragment.SatelliteFragment;
import it.peldatra.meteogiuliacci.fragment.VisualizzaListaMappeFragment;
import it.peldatra.meteogiuliacci.fragment.VisualizzaMappaPagerFragment;
import it.peldatra.meteogiuliacci.fragment.VisualizzaSatelliteFragment;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.start.Device;
import it.peldatra.meteogiuliacci.tools.CircleLayout;
import it.peldatra.meteogiuliacci.tools.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer menu and the screens it opens: radar, virtual radar, satellites, maps. */
public class MenuTest extends AppTest
{
    /**
     * Town codes saved to the history by the tests; the drawer shows them by the names asserted
     * below.
     */
    private static final String MILANO = "015146", NAPOLI = "063049";
    /**
     * Prefix of the map links that the pager's page fragments carry in their arguments.
     */
    private static final String IMG = "http://forecast-api.example/img/";
    /**
     * Set by each test from Device.launch; the helpers read its views and fragment manager, so
     * they work only after that call.
     */
    private Home_ home;

    @Test
    public void drawerListsSectionsAndSavedTowns() throws Exception
    {
        home = Device.launch(true, 41.8931, 12.4828);
        DbHelper.getInstance(home).insertOrUpdateComuneStorico(MILANO, false, true);
        // Keeps the two saves at least 5 ms apart so their times differ; the expected list then
        // puts Napoli, saved later, before Milano.
        Thread.sleep(5);
        DbHelper.getInstance(home).insertOrUpdateComuneStorico(NAPOLI, false, true);
        RecyclerView menu = openMenu();
        // Six sections, the separator read as "-", the LOCALITÀ header, then the saved towns.
        assertEquals(Arrays.asList("News", "Foto", "Radar", "Radar Virtuale", "Satellite", "Mappe", "-", "LOCALITÀ",
                "Napoli", "Milano", "Roma"), names(menu));

        row(menu, "News").performClick();
        idle(200);
        // News starts a VIEW intent instead of showing a fragment; idle(200) lets the click's work
        // run before the intent is read.
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals("http://forecast-api.example/pagine/news.html", news.getDataString());

        row(openMenu(), "Milano").performClick();
        // waitFor rather than an assertion, since the town's name reaches the home screen only
        // after its data is loaded.
        Device.waitFor("Milano on home", () -> "Milano".equals(text(home.findViewById(R.id.drawer_layout), R.id.home_nome_comune)));

        menu = openMenu();
        // Milano now comes first, ahead of Napoli, so picking a town moves it to the top of the
        // list.
        assertEquals(Arrays.asList("Milano", "Napoli", "Roma"), towns(menu));
        row(menu, "Napoli").performLongClick();
        assertEquals("Vuoi eliminare questa località?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The town leaves the list only after the dialog's positive button is pressed.
        confirm();
        assertEquals(Arrays.asList("Milano", "Roma"), towns(openMenu()));
    }

    @Test
    public void bellTurnsTheTownsNotificationOnAndOff() throws Exception
    {
        home = Device.launch(true, 41.8931, 12.4828);
        DbHelper db = DbHelper.getInstance(home);
        db.insertOrUpdateComuneStorico(MILANO, false, true);
        RecyclerView menu = openMenu();
        // Each bell click is checked on both sides: the server's config must name the town, and
        // the local table must mark only that town.
        bell(menu, "Milano");
        Device.waitFor("Milano as the server's push town", () -> "Milano".equals(pushTown()));
        assertEquals(Arrays.asList("Milano"), marked());
        // Turning Roma's bell on moves the mark away from Milano, so at most one town is marked at
        // a time.
        bell(menu, "Roma");
        Device.waitFor("Roma as the server's push town", () -> "Roma".equals(pushTown()));
        assertEquals(Arrays.asList("Roma"), marked());
        // A second click on the same bell clears both the server's push town and the local mark.
        bell(menu, "Roma");
        Device.waitFor("no push town on the server", () -> pushTown() == null);
        assertEquals(Arrays.asList(), marked());

        // A town whose notification is on is deleted only once the server dropped it
        bell(menu, "Milano");
        Device.waitFor("Milano as the server's push town", () -> "Milano".equals(pushTown()));
        row(menu, "Milano").performLongClick();
        confirm();
        // waitFor rather than an assertion right after confirm, because the row leaves only once
        // the server's answer is back.
        Device.waitFor("Milano deleted", () -> !towns(menu).contains("Milano"));
        assertNull(pushTown());

        // A saved town the server does not know: KO resets the marks and shows the server's message
        Localita atlantide = new Localita();
        atlantide.setCodice("999999");
        atlantide.setNome("Atlantide");
        atlantide.setProvincia("XX");
        db.insertComuni(Arrays.asList(atlantide));
        db.insertOrUpdateComuneStorico("999999", false, true);
        RecyclerView menu2 = openMenu();
        bell(menu2, "Atlantide");
        Device.waitFor("the KO dialog", () -> "Località sconosciuta: 999999".equals(lastDialogMessage()));
        assertEquals(Arrays.asList(), marked());
        // Rewrites Atlantide's history row with other flags before the delete; that delete also
        // gets the server's KO.
        db.insertOrUpdateComuneStorico("999999", true, false);
        row(openMenu(), "Atlantide").performLongClick();
        confirm();
        Device.waitFor("the KO dialog of the delete", () -> "Località sconosciuta: 999999".equals(lastDialogMessage()));
        // After the KO, Atlantide is still in the list.
        assertEquals(Arrays.asList("Atlantide", "Roma"), towns(menu2));
    }

    @Test
    public void radarShowsTheConfigsRadarImage() throws Exception
    {
        home = Device.launch(true, 41.8931, 12.4828);
        ImageView image = open("Radar", RadarFragment.class).getView().findViewById(R.id.radar_image);
        // Requires a bitmap of width 320 rather than any drawable; await moves the clock so
        // Picasso's result arrives.
        await("the server's radar image", () -> bitmap(image) != null && bitmap(image).getWidth() == 320);
    }

    @Test
    public void virtualRadarLoadsTheConfigsPage() throws Exception
    {
        home = Device.launch(true, 41.8931, 12.4828);
        WebView web = open("Radar Virtuale", RadarVirtualeFragment.class).getView().findViewById(R.id.radar_virtuale_web);
        // The page is loaded into the WebView in place, not opened through an intent; the shadow
        // records the last URL asked for.
        assertEquals("http://forecast-api.example/pagine/radar-virtuale.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void satelliteShowsTheTappedImageAndABlurredCopy() throws Exception
    {
        home = Device.launch(true, 41.8931, 12.4828);
        CircleLayout wheel = open("Satellite", SatelliteFragment.class).getView().findViewById(R.id.circle_layout);
        // wheelTexts drops repeats, so the wheel may hold several children per entry.
        assertEquals(Arrays.asList("Europa", "Italia", "Infrarosso"), wheelTexts(wheel));
        tapWheel(wheel, "Italia");
        View shown = ((VisualizzaSatelliteFragment) content()).getView();
        assertEquals("Italia", text(shown, R.id.nome_satellite));
        ImageView image = shown.findViewById(R.id.mappa_image), blurred = shown.findViewById(R.id.background_satellite);
        // The blurred bitmap must be a different object from the shown one, so a single bitmap
        // used twice fails.
        await("the satellite image and a blurred copy behind", () -> bitmap(image) != null && bitmap(blurred) != null
                && bitmap(blurred) != bitmap(image));
    }

    @Test
    public void mapsOpenAListOrThePagerOfTheMapsFrames() throws Exception
    {
        home = Device.launch(true, 41.8931, 12.4828);
        CircleLayout wheel = open("Mappe", MappeFragment.class).getView().findViewById(R.id.circle_layout);
        assertEquals(Arrays.asList("Temperature", "Precipitazioni", "Vento"), wheelTexts(wheel));
        tapWheel(wheel, "Vento");
        // Vento opens the pager directly with three pages, read from the fragments' arguments
        // rather than from loaded images.
        assertEquals(Arrays.asList(IMG + "mappe/vento-1.png", IMG + "mappe/vento-2.png", IMG + "mappe/vento-3.png"), pages());

        home.onBackPressed();
        idle(100);
        // The pages leave with their screen
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            assertTrue(f + " left behind", !(f instanceof ImageFragment));
        // Unlike Vento, Temperature first opens a list of its maps.
        tapWheel(((MappeFragment) content()).getView().<CircleLayout>findViewById(R.id.circle_layout), "Temperature");
        RecyclerView lista = ((VisualizzaListaMappeFragment) content()).getView().findViewById(R.id.lista_mappe_recycler);
        assertEquals(Arrays.asList("Temperature oggi", "Temperature domani"), Arrays.asList(
                text(lista.getChildAt(0), R.id.mappa_item_name), text(lista.getChildAt(1), R.id.mappa_item_name)));
        lista.getChildAt(1).performClick();
        idle(100);
        // Picking the second map, Temperature domani, gives four pages whose last link ends in -4.
        assertEquals(4, pages().size());
        assertEquals(IMG + "mappe/temperature-domani-4.png", pages().get(3));
    }

    @Test
    public void backLeadsThroughTheScreensToHome() throws Exception
    {
        home = Device.launch(true, 41.8931, 12.4828);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View toolbar = home.findViewById(R.id.home_toolbar), banner = home.findViewById(R.id.home_ad_container);
        SatelliteFragment satellite = open("Satellite", SatelliteFragment.class);
        // While a section screen is shown, the drawer can't be swiped open and the toolbar is
        // INVISIBLE rather than GONE.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        tapWheel(satellite.getView().<CircleLayout>findViewById(R.id.circle_layout), "Europa");
        // The banner is gone only on the image screen.
        assertEquals(View.GONE, banner.getVisibility());
        ImageView blurred = content().getView().findViewById(R.id.background_satellite);
        await("the satellite's images", () -> bitmap(blurred) != null);
        // Each back button goes up one level: the image returns to the satellite wheel and brings
        // the banner back, and the wheel returns to home with toolbar and drawer restored.
        content().getView().findViewById(R.id.back).performClick();
        idle(100);
        assertTrue(content() instanceof SatelliteFragment);
        assertEquals(View.VISIBLE, banner.getVisibility());
        content().getView().findViewById(R.id.back).performClick();
        idle(100);
        assertTrue(content() instanceof HomeFragment);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    private static Bitmap bitmap(ImageView view)
    {
        // null when there is no drawable or it isn't a BitmapDrawable, such as a placeholder.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Device.waitFor with the clock running: Picasso delivers its results in timed batches. */
    private static void await(String what, Callable<Boolean> condition) throws Exception
    {
        Device.waitFor(what, () -> {
            // Moves the looper's clock 20 ms each round; Device.waitFor alone runs only the tasks
            // already due.
            idle(20);
            return condition.call();
        });
    }

    private Fragment content()
    {
        // The screen in main_content, the container that the drawer's sections replace.
        return home.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Opens the drawer with menu_button (closing it first if open) and gives its list. */
    private RecyclerView openMenu()
    {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // An open drawer is closed with back first, so the click below always starts from a closed
        // drawer.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            home.onBackPressed();
            slide(drawer);
        }
        home.findViewById(R.id.menu_button).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return home.findViewById(R.id.menu_recycler);
    }

    /** Plays the drawer's slide as the display's frames would (nothing draws here). */
    private static void slide(DrawerLayout drawer)
    {
        // 60 steps of 16 ms move the clock about 960 ms; computeScroll makes the drawer's scroller
        // apply each step, since no frames are drawn.
        for (int i = 0; i < 60; i++)
        {
            idle(16);
            drawer.computeScroll();
        }
    }

    /** Taps a menu section and gives the fragment it shows. */
    private <T extends Fragment> T open(String section, Class<T> type)
    {
        row(openMenu(), section).performClick();
        // Sliding runs the looper, so the section's fragment transaction has run before content()
        // reads it.
        slide(home.findViewById(R.id.drawer_layout));
        return type.cast(content());
    }

    private static View row(RecyclerView menu, int position)
    {
        // RecyclerView binds only rows near the visible part, so the row is scrolled to and given
        // 50 ms before its holder is looked up; an absent position gives a null holder and fails
        // here.
        menu.scrollToPosition(position);
        idle(50);
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView menu, String name)
    {
        // A name missing from the menu gives -1 from indexOf, and the lookup then fails.
        return row(menu, names(menu).indexOf(name));
    }

    /** The names of the menu's rows, "-" for the separator. */
    private static List<String> names(RecyclerView menu)
    {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++)
        {
            // Every adapter position is scrolled to, so rows beyond the screen are read too; a row
            // with no menu_name view is the separator.
            View name = row(menu, i).findViewById(R.id.menu_name);
            names.add(name == null ? "-" : ((TextView) name).getText().toString());
        }
        return names;
    }

    private static List<String> towns(RecyclerView menu)
    {
        List<String> names = names(menu);
        // Everything after the LOCALITÀ header; if the header is missing, indexOf gives -1 and the
        // whole list comes back.
        return names.subList(names.indexOf("LOCALITÀ") + 1, names.size());
    }

    private static void bell(RecyclerView menu, String town)
    {
        // Clicks the bell icon inside the row, not the row itself, which would open the town.
        row(menu, town).findViewById(R.id.menu_icon_notification).performClick();
        idle(50);
    }

    private static void confirm()
    {
        // Clicks the positive button of the latest alert dialog, the confirmation the long press
        // showed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    private static String lastDialogMessage()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no dialog has been shown since the last reset.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private List<String> marked()
    {
        List<String> marked = new ArrayList<>();
        // A town counts as marked when its joined row has the notification enabled; the list keeps
        // the query's order.
        for (Localita l : DbHelper.getInstance(home).queryLocalitaJoin())
            if (l.isNotificationEnabledForThisLocation())
                marked.add(l.getNome());
        return marked;
    }

    /** The name of the push town the server's config names for this device. */
    private static String pushTown() throws Exception
    {
        // Calls the app's own service through Controller synchronously with "token" as argument,
        // and reads the push town from the config's data.
        Localita town = Controller.getInstance().getMeteoGiuliacciService().getConfig("token").execute().body().getData().getLocalitaPushNotification();
        return town == null ? null : town.getNome();
    }

    private static List<String> wheelTexts(CircleLayout wheel)
    {
        // LinkedHashSet keeps the order in which texts first appear and drops the repeats.
        LinkedHashSet<String> texts = new LinkedHashSet<>();
        for (int i = 0; i < wheel.getChildCount(); i++)
            texts.add(text(wheel.getChildAt(i), R.id.item_text));
        return new ArrayList<>(texts);
    }

    /** Taps the wheel's first entry with that text where it is drawn. */
    private void tapWheel(CircleLayout wheel, String entry)
    {
        for (int i = 0; i < wheel.getChildCount(); i++)
        {
            View child = wheel.getChildAt(i);
            if (entry.equals(text(child, R.id.item_text)))
            {
                // Centre of the child in the wheel's coordinates; for example, left 100 and right
                // 300 give x 200.
                float x = (child.getLeft() + child.getRight()) / 2f, y = (child.getTop() + child.getBottom()) / 2f;
                long t = SystemClock.uptimeMillis();
                // A down and an up 50 ms later at one point make a tap, sent to the wheel so its
                // own touch handling finds the child.
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Lets the resulting fragment change run before the caller reads content().
                idle(100);
                return;
            }
        }
        throw new AssertionError(entry + " not on the wheel");
    }

    private List<String> pages()
    {
        ViewPager pager = ((VisualizzaMappaPagerFragment) content()).getView().findViewById(R.id.mappa_pager);
        ScreenSlidePagerAdapter adapter = (ScreenSlidePagerAdapter) pager.getAdapter();
        List<String> links = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            links.add(adapter.getItem(i).getArguments().getString(ImageFragment_.LINK_ARG));
        return links;
    }
}
