/*
 * Builds the side menu: a vertical list of fixed sections, a separator, a header and one row per
 * saved location read from the database, all drawn over a sky background. afterInjection wires the
 * adapter and then calls createMenu. update re-runs the same build, and updateBackground swaps the
 * image. The int constants are the ids that each menu row carries for the adapter to act on.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.peldatra.meteogiuliacci.Home;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.adapter.ClassicMenuAdapter;
import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.holder.Item;
import it.peldatra.meteogiuliacci.holder.LocalitaItem;
import it.peldatra.meteogiuliacci.holder.MenuItem;
import it.peldatra.meteogiuliacci.holder.SeparatoreItem;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.tools.image.BitmapWorkerTask;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.menu_list_fragment)
public class MenuListFragment extends Fragment {

    /**
     * Ids passed with each MenuItem. The list below orders rows by insertion, not by these values.
     */
    public static final int NEWS = 0;
    public static final int FOTO = 1;
    public static final int RADAR = 3;
    public static final int SATELLITE = 4;
    public static final int MAPPE = 5;
    public static final int PREFERITI = 6;
    public static final int RADAR_VIRTUALE = 7;
    private ClassicMenuAdapter adapter;

    @ViewById(R.id.menu_recycler)
    RecyclerView recycler;

    @ViewById(R.id.background)
    ImageView background;

    @AfterViews
    void afterInjection() {
        // The adapter receives the host activity cast to Home, so this fragment can only sit in a
        // Home activity; the cast fails anywhere else.
        adapter = new ClassicMenuAdapter(((Home) getActivity()));
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(adapter);

        new BitmapWorkerTask(background).execute(R.drawable.sky);
        Picasso.with(getActivity()).load(R.drawable.sky).into(background);

        // Must follow setAdapter, since createMenu hands its rows to adapter.
        createMenu();
    }

    private void createMenu() {
        MenuItem news = new MenuItem("News", NEWS);
        MenuItem foto = new MenuItem("Foto", FOTO);
        MenuItem radar = new MenuItem("Radar", RADAR);
        MenuItem satellite = new MenuItem("Satellite", SATELLITE);
        MenuItem radarVirtuale = new MenuItem("Radar Virtuale", RADAR_VIRTUALE);
        MenuItem mappe = new MenuItem("Mappe", MAPPE);
        MenuItem preferiti = new MenuItem("località".toUpperCase(), PREFERITI);

        SeparatoreItem separatore = new SeparatoreItem();

        // The order of the adds is the on-screen order: News, Foto, Radar, Radar Virtuale,
        // Satellite, Mappe, the separator, then the upper-cased location header followed by the
        // saved locations.
        LinkedList<Item> lista = new LinkedList<>();
        lista.add(news);
        lista.add(foto);
        lista.add(radar);
        lista.add(radarVirtuale);
        lista.add(satellite);
        lista.add(mappe);
        lista.add(separatore);
        lista.add(preferiti);

        // The database is queried fresh on each call, so a rebuild picks up locations saved since
        // the last one. An empty result leaves just the header.
        LinkedList<Localita> localitas = DbHelper.getInstance(getActivity()).queryLocalitaJoin();

        for (int i = 0; i < localitas.size(); i++) {
            Localita localita = localitas.get(i);
            LocalitaItem loc = new LocalitaItem(localita);
            lista.add(loc);
        }
        adapter.setData(lista);
    }

    /**
     * Rebuilds the entire list from scratch rather than patching single rows.
     */
    public void update() {
        createMenu();
    }

    public void updateBackground(int res) {
        new BitmapWorkerTask(background).execute(res);
        Picasso.with(getActivity()).load(res).into(background);
    }


}
