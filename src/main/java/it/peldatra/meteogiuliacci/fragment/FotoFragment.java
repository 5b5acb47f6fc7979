/*
 * Shows a three-column grid of photos for one locality and lets the user switch locality through
 * an autocomplete field backed by the localities stored in the local database. When the view is
 * bound, the field is filled, the grid is set up and a first request is made for the chosen
 * locality, or for the controller's current one if none was picked. Each request shows only the
 * loading view until a callback swaps in either the grid or the empty view. The picked locality is
 * kept in a field and is also passed on when the user adds a photo.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import it.peldatra.meteogiuliacci.Home;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.adapter.ImageAdapter;
import it.peldatra.meteogiuliacci.adapter.LocalitaArrayAdapterTest;
import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.interfacce.OnImageItemClick;
import it.peldatra.meteogiuliacci.retrofit.APIResult;
import it.peldatra.meteogiuliacci.retrofit.Foto;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.retrofit.test.CustomCallBack;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.GraphicTools;
import it.peldatra.meteogiuliacci.tools.Ids;

import java.util.ArrayList;
import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@EFragment(R.layout.foto_fragment)
public class FotoFragment extends BaseFragment {

    @ViewById(R.id.foto_cerca)
    AutoCompleteTextView cercaFoto;
    @ViewById(R.id.foto_recycler)
    RecyclerView fotoRecycler;
    @ViewById(R.id.loading_view)
    View loadingView;
    @ViewById(R.id.empty_view)
    View emptyView;
    /**
     * Filled in place by callFotoByLocalita when a response has at least one URL; its click
     * callback opens the image viewer for the tapped URL.
     */
    private ImageAdapter adapter;
    /**
     * Same localities and order as the database query, so a dropdown position indexes straight
     * into this list.
     */
    private ArrayList<Localita> locs;
    /**
     * Stays null until the user picks an entry from the dropdown; while null, both the photo
     * request and the add-photo screen fall back to the controller's current locality.
     */
    private Localita myCurrentLocalita = null;

    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Click(R.id.add_photo)
    void addPhoto(){
        // Passes both the name and the code of whichever locality is in use, so the add-photo
        // screen targets the same place as the grid.
        if (myCurrentLocalita == null)
            ((Home) getActivity()).setSecondLevelFragment(ChooseFotoFragment_.builder().localitaScelta(Controller.getInstance().getCurrentLocalita().getNome()).codiceLocalitaScelta(Controller.getInstance().getCurrentLocalita().getCodice()).build());
        else
            ((Home) getActivity()).setSecondLevelFragment(ChooseFotoFragment_.builder().localitaScelta(myCurrentLocalita.getNome()).codiceLocalitaScelta(myCurrentLocalita.getCodice()).build());
    }

    @AfterViews
    void viewInjected() {
        LinkedList<Localita> localitas = DbHelper.getInstance(getActivity()).queryLocalita();

        // Copied into an ArrayList, presized to the query's count, so that get(position) in the
        // item click listener is an indexed lookup.
        locs = new ArrayList<>(localitas.size());
        for (Localita localita : localitas) {
            locs.add(localita);
        }

        Log.d(Ids.LOG_TAG, "LOCALITÀ " + locs.size());

        // The field starts with the controller's current locality name even if the user had picked
        // another one, while the request at the end of this method uses the picked one.
        cercaFoto.setText(Controller.getInstance().getCurrentLocalita().getNome());

        // Consume the enter key so it doesn't trigger any further action
        cercaFoto.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of ENTER is swallowed; its key-up and every other key return
                // false and get the field's normal handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });

        LocalitaArrayAdapterTest localitaAdapter = new LocalitaArrayAdapterTest(getActivity(), R.layout.item_localita_text, locs);
        cercaFoto.setAdapter(localitaAdapter);
        cercaFoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Stored before the request so a later rebuild of the view or the add-photo button
                // uses this choice.
                myCurrentLocalita = locs.get(position);
                callFotoByLocalita(locs.get(position).getCodice());
                // Hides the soft keyboard once a locality is chosen, so the grid below is
                // uncovered.
                Controller.getInstance().closeKeyboard(getActivity(), cercaFoto);
            }
        });

        adapter = new ImageAdapter(new OnImageItemClick() {
            @Override
            public void onClick(View v, String url) {
                ((Home) getActivity()).addSecondLevelFragment(ViewImage_.builder().url(url).build());
            }
        });
        // Three columns, filled row by row top to bottom.
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 3);
        gridManager.setOrientation(GridLayoutManager.VERTICAL);
        fotoRecycler.setLayoutManager(gridManager);
        fotoRecycler.setAdapter(adapter);
        // When the view is rebuilt while this instance is kept, the locality last picked from the
        // dropdown is requested again instead of the current one.
        if (myCurrentLocalita == null)
            callFotoByLocalita(Controller.getInstance().getCurrentLocalita().getCodice());
        else
            callFotoByLocalita(myCurrentLocalita.getCodice());

        cercaFoto.setTypeface(GraphicTools.regular);
    }

    private void callFotoByLocalita(String localita) {
        // Only the loading view shows while the request is pending; every callback below hides it
        // again.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        fotoRecycler.setVisibility(View.GONE);

        Call<APIResult<Foto>> fotoByLocalita = Controller.getInstance().getMeteoGiuliacciService().getFotoByLocalita(localita);
        fotoByLocalita.enqueue(new CustomCallBack<Foto>() {
            @Override
            public void onResponseOK(Response<APIResult<Foto>> response) {
                Log.d(Ids.LOG_TAG, "SIZE " + response.body().getData().getUrls().size());
                // The response is asynchronous, so views are only touched while the fragment is
                // still attached; the size is logged either way.
                if (isAdded()) {
                    // An empty URL list counts as no photos and shows the empty view, the same as
                    // an error or a network failure.
                    if (response.body().getData().getUrls().size() == 0) {
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        fotoRecycler.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        fotoRecycler.setVisibility(View.VISIBLE);
                        adapter.setData(response.body().getData().getUrls());
                    }
                }
            }

            @Override
            public void onResponseError(String error) {

                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                fotoRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onNetError() {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                fotoRecycler.setVisibility(View.GONE);
            }
        });
    }
}
