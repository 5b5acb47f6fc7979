/*
 * Drives the first-launch place choice: the user searches places by name, and picking one loads
 * its forecast and opens the home screen. init wires a vertical list, an Enter-swallowing key
 * listener and a text watcher that re-queries the database on each change, without the
 * length-based sorting of the regular search. A pick stores the place in the Controller singleton
 * and calls startApp, which issues two independent requests. The daily forecast's success records
 * history and swaps in HomeFragment, while the weekly detail's success only stores the week. The
 * two callbacks share state only through Controller.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import it.peldatra.meteogiuliacci.Home;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.adapter.ComuniAdapter;
import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.interfacce.OnLocalitaItemClick;
import it.peldatra.meteogiuliacci.retrofit.APIResult;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.retrofit.MeteoBase;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.Ids;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.cerca_comune_fragment)
public class CercaComunePrimoAvvioFragment extends BaseFragment {

    @ViewById(R.id.cerca_box)
    EditText boxCerca;

    @ViewById(R.id.cerca_comune_recycler)
    RecyclerView recycler;

    private ComuniAdapter adapter;

    @AfterViews
    void viewInjected() {
        init();
    }

    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void init() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);

        adapter = new ComuniAdapter(new OnLocalitaItemClick() {
            @Override
            public void onClick(View view, Localita localita) {
                // The place is stored before the requests start because the day callback reads it
                // back from Controller rather than from this parameter.
                Controller.getInstance().closeKeyboard(getActivity(), boxCerca);
                Controller.getInstance().setCurrentLocalita(localita);
                startApp(localita.getCodice());
            }
        });

        recycler.setAdapter(adapter);

        LinkedList<Localita> result = DbHelper.getInstance(getActivity()).queryLocalitaByName("");

        adapter.setData(result);

        // Only Enter's key-down is consumed, so the box ignores Enter; all other keys and events
        // return false.
        boxCerca.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        boxCerca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(Ids.LOG_TAG, "TEXT: " + s);
                // Unlike the regular search, hits are shown in the order the query returns them,
                // whatever the text length.
                adapter.setData(DbHelper.getInstance(getActivity()).queryLocalitaByName(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Starts both requests back to back without waiting for either. Either reply may arrive first,
     * and the home screen is shown as soon as the day call succeeds, even if the week has not
     * arrived yet.
     */
    private void startApp(String codice) {
        Controller.getInstance().chiamataHome(codice, Controller.getInstance().getToday(), new Callback<APIResult<List<MeteoBase>>>() {
            @Override
            public void onResponse(Call<APIResult<List<MeteoBase>>> call, Response<APIResult<List<MeteoBase>>> response) {
                // body() is null for non-2xx responses, so such a reply takes the KO branch.
                if (response.body() != null && response.body().isStatusOk()) {
                    Log.d(Ids.LOG_TAG, "SUCCESS");

                    // The current date is taken from the device clock when the reply arrives, and
                    // the day data becomes the Controller's current day before HomeFragment is
                    // installed below.
                    Controller.getInstance().setCurrentDate(new Date());
                    Controller.getInstance().setCurrentDay(response.body().getData());

                    // Controllo se ho un push che sta puntando a questo comune
                    if(Controller.getInstance().getLocalitaPushNotification() != null) {
                        // The second flag of the history record is true only when the chosen code
                        // equals the pushed place's code, ignoring case; the third flag is true in
                        // all three calls.
                        if(Controller.getInstance().getCurrentLocalita().getCodice().equalsIgnoreCase(Controller.getInstance().getLocalitaPushNotification().getCodice())) {
                            DbHelper.getInstance(getActivity()).insertOrUpdateComuneStorico(Controller.getInstance().getCurrentLocalita().getCodice(), true, true);
                        } else {
                            DbHelper.getInstance(getActivity()).insertOrUpdateComuneStorico(Controller.getInstance().getCurrentLocalita().getCodice(), false, true);
                        }
                    } else {
                        DbHelper.getInstance(getActivity()).insertOrUpdateComuneStorico(Controller.getInstance().getCurrentLocalita().getCodice(), false, true);
                    }

                    // The place object from the search list is replaced by the database record
                    // found by the same code.
                    Localita localita = DbHelper.getInstance(getActivity()).queryLocalitaByIstat(Controller.getInstance().getCurrentLocalita().getCodice());
                    Controller.getInstance().setCurrentLocalita(localita);

                    ((Home)getActivity()).setHomeFragment(HomeFragment_.builder().build());
                } else {
                    // A reply that is not OK leaves this screen in place with a plain KO toast.
                    Toast.makeText(getActivity(), "KO", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<APIResult<List<MeteoBase>>> call, Throwable t) {
                // A network failure shows the connection error; the user can pick again.
                t.printStackTrace();
                Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_LONG).show();
            }
        });

        Controller.getInstance().chiamataDettaglioSettimana(codice, new Callback<APIResult<List<MeteoEsteso>>>() {
            @Override
            public void onResponse(Call<APIResult<List<MeteoEsteso>>> call, Response<APIResult<List<MeteoEsteso>>> response) {
                if (response.body() != null && response.body().isStatusOk()) {

                    Controller.getInstance().setCurrentWeek(response.body().getData());
                } else {
                    // A failed week reply only warns; it does not undo the home screen switch that
                    // the day call may already have made.
                    Toast.makeText(getActivity(), "KO DETTAGLIO SETTIMANA", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<APIResult<List<MeteoEsteso>>> call, Throwable t) {
                // A network failure on the week call is only logged, with no message to the user.
                t.printStackTrace();
            }
        });
    }
}
