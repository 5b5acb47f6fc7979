/*
 * Robolectric tests for the photos screen, all starting the app at Roma's coordinates. They cover
 * the grid and full-screen view, searching by town, and sending a photo taken from the gallery or
 * the camera. Helpers drive the UI as a user would: they open the drawer, find the fragment in
 * main_content, pick an autocomplete suggestion, and answer permission requests, which appear as
 * started activities, by feeding back result intents. Pictures are generated as colour gradients,
 * and gallery pictures are written into the fake media store. Because much of the work is
 * asynchronous or delayed, aspetta advances the main looper's clock while polling. The network
 * test stops the shared Device.server and restarts it afterwards.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import it.peldatra.meteogiuliacci.AppTest;
import it.peldatra.meteogiuliacci.Home_;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.start.Device;
import it.peldatra.meteogiuliacci.tools.image.ConfirmImageDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos of a town and sending a photo, from the app's start in Roma. */
public class FotoTest extends AppTest
{
    /** The device's storage: one external storage holding the public folders, and its media store. */
    @Before
    public void memoria()
    {
        // Puts the public folders inside external storage, so the Pictures path used for the
        // camera shot resolves there.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Registers FakeMediaProvider under the MediaStore authority, so the inserts and queries
        // in nellaGalleria and the app's reads of the picked Uri work.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void fotoDiUnComune() throws Exception
    {
        Home_ home = Device.launch(true, 41.8931, 12.4828);
        View foto = apriFoto(home);
        RecyclerView griglia = foto.findViewById(R.id.foto_recycler);
        assertEquals("Roma's two photos", 2, griglia.getAdapter().getItemCount());
        // Cell pictures load asynchronously, so this polls while advancing the clock.
        aspetta("the cells' pictures", () -> immagine(griglia.getChildAt(0)) != null && immagine(griglia.getChildAt(1)) != null);

        griglia.getChildAt(1).performClick();
        idle();
        // Tapping the second cell opens ViewImage with that photo's URL as its argument.
        assertEquals("http://forecast-api.example/foto/2", inCima(home).getArguments().getString(ViewImage_.URL_ARG));
        View vista = inCima(home).getView().findViewById(R.id.image);
        aspetta("the full-screen picture", () -> immagine(vista) != null);
        // The mask drops the alpha byte, so only the RGB values are compared.
        assertEquals(0xF5A623, immagine(vista).getPixel(10, 10) & 0xFFFFFF);
        home.onBackPressed();
        idle();

        // Milano has no photos, so after loading the empty view shows instead of the grid.
        scegli(foto.findViewById(R.id.foto_cerca), "mil", "Milano");
        aspetta("Milano's photos", () -> foto.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, foto.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, griglia.getVisibility());
    }

    @Test
    public void inviaUnaFoto() throws Exception
    {
        Home_ home = Device.launch(true, 41.8931, 12.4828);
        apriFoto(home).findViewById(R.id.add_photo).performClick();
        idle();
        View scelta = inCima(home).getView();

        // Gallery (after the storage permission): a big picture, compressed, confirmed in the dialog.
        scelta.findViewById(R.id.galleria).performClick();
        // Choosing the gallery first requests storage permission, which is allowed here.
        rispondiPermessi(home, true);
        ShadowActivity.IntentForResult galleria = shadowOf(home).getNextStartedActivityForResult();
        // The gallery is started wrapped in a chooser; the wrapped EXTRA_INTENT is the
        // ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, ((Intent) galleria.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(home).receiveResult(galleria.intent, Activity.RESULT_OK, new Intent().setData(nellaGalleria(2600, 1000)));
        idle();
        View dialogo = conferma(home);
        aspetta("the picture in the dialog", () -> immagine(dialogo.findViewById(R.id.image_send)) != null);
        // 2600 wide becomes 650, a quarter; the camera case below turns 3000 high into 750 the
        // same way.
        assertEquals("compressed", 650, immagine(dialogo.findViewById(R.id.image_send)).getWidth());
        dialogo.findViewById(R.id.scegli_img_btn).performClick();
        aspetta("the preview", () -> immagine(scelta.findViewById(R.id.my_image)) != null);
        // Once a picture is chosen, the gallery and camera commands are hidden.
        assertEquals(View.GONE, scelta.findViewById(R.id.command_container).getVisibility());
        scelta.findViewById(R.id.scegli).performClick();
        idle();

        View aggiungi = inCima(home).getView();
        View foto = aggiungi.findViewById(R.id.my_image);
        // The original centre pixel. In the generated 2600×1000 picture it is about red 140, green
        // 135, blue 90, before JPEG and scaling, so clearly not grey.
        int o = pixel(foto);
        aggiungi.findViewById(R.id.invert).performClick();
        // Inverting maps each channel to 255 minus its value.
        assertEquals(Color.rgb(255 - Color.red(o), 255 - Color.green(o), 255 - Color.blue(o)), pixel(foto));
        aggiungi.findViewById(R.id.sepia).performClick();
        // Only blue is checked, using the sepia blue row. For (100, 120, 90) it gives 27.2 + 64.08
        // + 11.79 ≈ 103.
        assertEquals(Math.round(0.272f * Color.red(o) + 0.534f * Color.green(o) + 0.131f * Color.blue(o)), Color.blue(pixel(foto)));
        aggiungi.findViewById(R.id.original).performClick();
        // Original must bring back exactly the starting pixel, so filters do not stack.
        assertEquals(o, pixel(foto));
        aggiungi.findViewById(R.id.gray).performClick();
        assertTrue("grey", grigio(pixel(foto)) && !grigio(o));

        // Sent for Torino, with progress; then both screens leave.
        scegli(aggiungi.findViewById(R.id.add_photo_luogo), "Tor", "Torino");
        aggiungi.findViewById(R.id.image_send).performClick();
        View ruota = aggiungi.findViewById(R.id.upload_progress);
        List<Float> progressi = new ArrayList<>();
        // Gives the upload at most 20 seconds.
        long fine = System.currentTimeMillis() + 20000;
        // Runs one main-looper task at a time so intermediate progress can be sampled between
        // tasks; it sleeps when idle so background work can post.
        while (!"FOTO CARICATA CORRETTAMENTE".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < fine)
        {
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(5);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
            if (ruota.getVisibility() == View.VISIBLE)
                progressi.add((Float) ReflectionHelpers.getField(ruota, "mTargetProgress") / 360f);
        }
        // Requires at least one partial sample before the final complete one.
        assertTrue("progress " + progressi, progressi.get(0) < 1 && progressi.get(progressi.size() - 1) == 1);
        assertEquals(View.GONE, ruota.getVisibility());
        idle();
        // Both the add screen and the choice screen are popped, leaving FotoFragment on top.
        assertTrue("both screens left", inCima(home) instanceof FotoFragment);

        // Torino's photos now end with it, filtered.
        View fotoTorino = inCima(home).getView();
        View caricamento = fotoTorino.findViewById(R.id.loading_view);
        // The photos screen first reloads the start town's photos; the search waits for that load
        // to finish.
        aspetta("Roma's photos", () -> caricamento.getVisibility() == View.GONE);
        scegli(fotoTorino.findViewById(R.id.foto_cerca), "Tor", "Torino");
        RecyclerView griglia = fotoTorino.findViewById(R.id.foto_recycler);
        // Waits until every adapter item has a laid-out child, so the last child is the last item.
        aspetta("Torino's photos", () -> caricamento.getVisibility() == View.GONE && griglia.getChildCount() == griglia.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, griglia.getVisibility());
        // The last cell is the photo just sent.
        griglia.getChildAt(griglia.getChildCount() - 1).performClick();
        idle();
        View vista = inCima(home).getView().findViewById(R.id.image);
        aspetta("the photo", () -> immagine(vista) != null);
        // Two far-apart pixels being grey show that the stored picture carries the grey filter.
        assertTrue("the filtered picture", grigio(immagine(vista).getPixel(100, 100)) && grigio(immagine(vista).getPixel(600, 200)));
    }

    @Test
    public void scattoSenzaFotoSenzaRete() throws Exception
    {
        Home_ home = Device.launch(true, 41.8931, 12.4828);
        apriFoto(home).findViewById(R.id.add_photo).performClick();
        idle();
        View scelta = inCima(home).getView();

        // Storage denied: the app says why and starts no gallery.
        scelta.findViewById(R.id.galleria).performClick();
        // Denying storage must show the reason and start no gallery.
        rispondiPermessi(home, false);
        AlertDialog permesso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Non puoi inviare foto in quanto hai negato il permesso", shadowOf(permesso).getMessage());
        permesso.dismiss();
        // Peek leaves the queue untouched; the check passes when nothing was started or what
        // started is not a chooser.
        ShadowActivity.IntentForResult avviata = shadowOf(home).peekNextStartedActivityForResult();
        assertTrue("no gallery", avviata == null || !Intent.ACTION_CHOOSER.equals(avviata.intent.getAction()));

        // The camera asks for storage and camera at once: storage allowed, camera denied; no camera starts.
        scelta.findViewById(R.id.nuova_foto).performClick();
        Intent richiesta = shadowOf(home).getNextStartedActivityForResult().intent;
        String[] nomi = richiesta.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The camera asks for both permissions in one request, storage first.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), Arrays.asList(nomi));
        // Grants storage in the shadow app as well, so later permission checks agree with the
        // result sent.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(home).receiveResult(richiesta, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, nomi)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        idle();
        // A new dialog must appear, not the one dismissed above.
        assertTrue("the reason told again", ShadowAlertDialog.getLatestAlertDialog() != permesso);
        assertEquals("Non puoi inviare foto in quanto hai negato il permesso", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        avviata = shadowOf(home).peekNextStartedActivityForResult();
        // Passes only when nothing was started or the started intent has no action.
        assertTrue("neither the camera nor another request", avviata == null || avviata.intent.getAction() == null);

        // A gallery pick (storage now allowed) given up in the dialog, a shot given up in the camera: still no photo.
        scelta.findViewById(R.id.galleria).performClick();
        // With storage already granted, the gallery starts without a permission request, and its
        // result is given directly.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(nellaGalleria(300, 200)));
        idle();
        conferma(home).findViewById(R.id.annulla_img_btn).performClick();
        scelta.findViewById(R.id.nuova_foto).performClick();
        rispondiPermessi(home, true);
        // A cancelled camera shot returns RESULT_CANCELED with no data.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        // The commands stay visible because no photo was chosen, and continuing only shows a
        // toast.
        assertEquals(View.VISIBLE, scelta.findViewById(R.id.command_container).getVisibility());
        scelta.findViewById(R.id.scegli).performClick();
        assertEquals("Scegli la foto", ShadowToast.getTextOfLatestToast());

        // The camera writes its shot to the file the app's Uri names; the app shows it compressed.
        scelta.findViewById(R.id.nuova_foto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri uscita = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera: writes a 2000×3000 JPEG to Pictures/METEOGIULIACCI under the name the
        // output Uri ends with.
        scrivi(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "METEOGIULIACCI/" + uscita.getLastPathSegment()), foto(2000, 3000));
        // The camera returns no data because its output Uri already names the file.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        aspetta("the preview", () -> immagine(scelta.findViewById(R.id.my_image)) != null);
        assertEquals("compressed", 750, immagine(scelta.findViewById(R.id.my_image)).getHeight());
        scelta.findViewById(R.id.scegli).performClick();
        idle();

        // Without network: sending says so and stays; the town's photos show as none.
        Device.server.stop();
        // Also clears the shared field; the finally block below restarts the server for later
        // tests.
        Device.server = null;
        try
        {
            View aggiungi = inCima(home).getView();
            aggiungi.findViewById(R.id.image_send).performClick();
            // Waits until the latest dialog shows the network error text.
            aspetta("the error", () -> home.getString(R.string.net_error).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            // The send screen stays on top after the failure.
            assertTrue(inCima(home) instanceof AddFotoFragment);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            aggiungi.findViewById(R.id.back).performClick();
            idle();
            inCima(home).getView().findViewById(R.id.back).performClick();
            idle();
            View foto = inCima(home).getView();
            aspetta("the photos", () -> foto.findViewById(R.id.loading_view).getVisibility() == View.GONE);
            // With no server the town's photos fail to load, and the empty view shows.
            assertEquals(View.VISIBLE, foto.findViewById(R.id.empty_view).getVisibility());
        }
        finally
        {
            Device.startServer(0);
        }
    }

    /** Opens the drawer and taps Foto; gives FotoFragment's view once its photos are loaded. */
    static View apriFoto(Home_ home) throws Exception
    {
        home.findViewById(R.id.menu_button).performClick();
        RecyclerView menu = home.findViewById(R.id.menu_recycler);
        // The RecyclerView only has children once items are laid out, so this waits before
        // scanning.
        Device.waitFor("the menu", () -> menu.getChildCount() > 1);
        for (int i = 0; i < menu.getChildCount(); i++)
        {
            TextView nome = menu.getChildAt(i).findViewById(R.id.menu_name);
            // Matches the row by its menu_name text; rows without that view are skipped.
            if (nome != null && "Foto".contentEquals(nome.getText()))
                menu.getChildAt(i).performClick();
        }
        // Ready only when FotoFragment is in main_content and its loading view is gone.
        aspetta("the photos", () -> inCima(home) instanceof FotoFragment
                && inCima(home).getView().findViewById(R.id.loading_view).getVisibility() == View.GONE);
        return inCima(home).getView();
    }

    static Fragment inCima(Home_ home)
    {
        // The fragment in main_content is the screen currently shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    static View conferma(Home_ home)
    {
        // ConfirmImageDialog lives among the support fragments; returns its view, or null if none
        // is present.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof ConfirmImageDialog)
                return f.getView();
        return null;
    }

    /** Types a town's start and taps its suggestion; the window first gets a resumed activity's visibility and focus. */
    static void scegli(AutoCompleteTextView cerca, String inizio, String nome) throws Exception
    {
        ViewRootImpl root = cerca.getRootView().getViewRootImpl();
        // AutoCompleteTextView shows suggestions only in a visible, focused window, so this marks
        // the window visible, gives it focus and runs the posted work.
        ReflectionHelpers.callInstanceMethod(root, "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        cerca.requestFocus();
        cerca.setText(inizio);
        // Private popup field, read so the test can wait on its list rows.
        ListPopupWindow popup = ReflectionHelpers.getField(cerca, "mPopup");
        Device.waitFor("the suggestions", () -> popup.isShowing() && popup.getListView().getChildCount() > 0);
        ListView lista = popup.getListView();
        for (int i = 0; i < lista.getChildCount(); i++)
            if (nome.contentEquals(((TextView) lista.getChildAt(i).findViewById(R.id.item_localita_nome)).getText()))
                lista.performItemClick(lista.getChildAt(i), i, lista.getItemIdAtPosition(i));
        idle();
    }

    /** The device's permission dialog answers the app's request, the user allowing or denying. */
    static void rispondiPermessi(Home_ home, boolean concessi)
    {
        // Robolectric records a permission request as an activity started for result, carrying the
        // permission names; it is answered with receiveResult.
        Intent richiesta = shadowOf(home).getNextStartedActivityForResult().intent;
        String[] nomi = richiesta.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] esiti = new int[nomi.length];
        for (int i = 0; i < esiti.length; i++)
        {
            // Only names starting with android.permission. can be allowed; any other name is
            // denied even when concessi is true.
            boolean vero = nomi[i].startsWith("android.permission.");
            if (concessi && vero)
                shadowOf(Device.app()).grantPermissions(nomi[i]);
            esiti[i] = concessi && vero ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        shadowOf(home).receiveResult(richiesta, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, nomi).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, esiti));
    }

    /** A picture taken earlier, in the media store: its row, then its file. */
    static Uri nellaGalleria(int larghezza, int altezza) throws Exception
    {
        ContentValues valori = new ContentValues();
        valori.put(MediaStore.Images.Media.DISPLAY_NAME, "gita.jpg");
        valori.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The fake provider gives the new row a file path in DATA; the JPEG is then written to
        // that path.
        Uri uri = Device.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valori);
        try (Cursor c = Device.app().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null))
        {
            c.moveToFirst();
            scrivi(new File(c.getString(0)), foto(larghezza, altezza));
        }
        return uri;
    }

    static void scrivi(File file, Bitmap foto) throws Exception
    {
        // Creates missing folders, such as METEOGIULIACCI under Pictures.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            // JPEG at quality 95 keeps colours close but not exact.
            foto.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Colours changing across the picture. */
    static Bitmap foto(int larghezza, int altezza)
    {
        int[] pixel = new int[larghezza * altezza];
        for (int i = 0; i < pixel.length; i++)
            pixel[i] = Color.rgb(40 + 200 * (i % larghezza) / larghezza, 60 + 150 * (i / larghezza) / altezza, 90);
        return Bitmap.createBitmap(pixel, larghezza, altezza, Bitmap.Config.ARGB_8888);
    }

    static Bitmap immagine(View view)
    {
        // Returns null when the view is null or its drawable is not yet a bitmap, for example
        // while still loading.
        return view != null && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() : null;
    }

    /** The pixel at the centre of what the GPUImageView shows. */
    static int pixel(View gpuImage)
    {
        // Treats the GPUImageView's first child as the ImageView holding the rendered picture.
        Bitmap b = immagine(((ViewGroup) gpuImage).getChildAt(0));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean grigio(int c)
    {
        // Grey means red and green are each within 2 of blue.
        return Math.abs(Color.red(c) - Color.blue(c)) <= 2 && Math.abs(Color.green(c) - Color.blue(c)) <= 2;
    }

    static void idle()
    {
        // Runs the tasks that are due without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Device.waitFor letting the device's clock run too (Picasso and the menu act after a delay). */
    static void aspetta(String what, Callable<Boolean> condizione) throws Exception
    {
        Device.waitFor(what, () -> {
            // Each poll moves the clock 50 ms, so delayed tasks get their turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condizione.call();
        });
    }
}
