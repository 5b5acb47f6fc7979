/*
 * Shows the week's extended forecast held in the Controller singleton and lets the user pick a day
 * for the home screen. After the views are injected, init sets up the list and adapter, and the
 * data is filled only when the stored week is not empty. Picking a day pops this screen and
 * broadcasts its date.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.adapter.MeteoEstesoAdapter;
import it.peldatra.meteogiuliacci.interfacce.OnMeteoEstesoItemClick;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.retrofit.MeteoEstesoBaseClass;
import it.peldatra.meteogiuliacci.tools.Controller;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dettaglio_settimana_fragment)
public class DettaglioSettimanaFragment extends BaseFragment {

    @ViewById(R.id.dettaglio_settimana_recycler)
    RecyclerView recycler;

    private MeteoEstesoAdapter adapter;

    /**
     * Bound to the back view; pops without broadcasting, so the home screen keeps its date.
     */
    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @AfterViews
    void viewInjected() {
        init();
        // With an empty week no setData call is made, so the adapter gets no data here.
        if(checkData()) {
            setData();
        }
    }

    private void setData() {
        LinkedList<MeteoEstesoBaseClass> list = new LinkedList<>();
        // Copies the week into a new list of the base type, so the adapter does not hold
        // Controller's own list.
        list.addAll(Controller.getInstance().getCurrentWeek());

        adapter.setData(list);
    }

    private void init() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);

        adapter = new MeteoEstesoAdapter(new OnMeteoEstesoItemClick() {
            @Override
            public void onClick(View view, MeteoEsteso meteo) {
                // Pops immediately so the home screen is on top before the "date" broadcast is
                // handled; the activity is taken before the pop, which detaches this fragment.
                FragmentActivity activity = getActivity();
                activity.getSupportFragmentManager().popBackStackImmediate();
                Intent intent = new Intent(HomeFragment.GIULIACCI_UPDATE_HOME);
                intent.putExtra("date", meteo.getData());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        recycler.setAdapter(adapter);
    }

    private boolean checkData() {

        // True only when at least one day is stored.
        return Controller.getInstance().getCurrentWeek().size() != 0;
    }
}
