/*
 * Shows the search results for one weather event: a title with the event name and a vertical list
 * of matching days. Clicking a day opens the home forecast for it. The caller supplies the results
 * through setList before the views are injected, and viewInjected builds the adapter and then
 * fills it.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.Home;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.adapter.MeteoEstesoRicercaEventoAdapter;
import it.peldatra.meteogiuliacci.interfacce.OnMeteoEstesoItemClick;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.retrofit.MeteoEstesoBaseClass;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.risultati_ricerca_evento_fragment)
public class RisultatiRicercaEventoFragment extends BaseFragment {

    @ViewById(R.id.titolo)
    TextView titolo;

    @ViewById(R.id.dettaglio_settimana_recycler)
    RecyclerView recycler;

    @FragmentArg
    String evento;

    private MeteoEstesoRicercaEventoAdapter adapter;

    /**
     * Starts empty rather than null, so viewInjected can test its size even when setList was never
     * called.
     */
    private LinkedList<MeteoEstesoBaseClass> list = new LinkedList<>();

    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @AfterViews
    void viewInjected() {
        init();
        // An empty list skips setData, leaving the adapter with no rows.
        if(list.size()!=0) {
            adapter.setData(list);
        }
    }

    public void setList(LinkedList<MeteoEstesoBaseClass> list) {
        this.list = list;
    }

    private void init() {
        titolo.setText(evento);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        // The adapter also gets the event name. A tapped row replaces the home fragment with one
        // built for that day's MeteoEsteso, which needs Home as the host.
        adapter = new MeteoEstesoRicercaEventoAdapter(evento, new OnMeteoEstesoItemClick() {
            @Override
            public void onClick(View view, MeteoEsteso meteoEsteso) {
                ((Home) getActivity()).setHomeFragment(HomeFragment_.builder().meteoEstesoTest(meteoEsteso).build());
            }
        });
        recycler.setAdapter(adapter);
    }

}
