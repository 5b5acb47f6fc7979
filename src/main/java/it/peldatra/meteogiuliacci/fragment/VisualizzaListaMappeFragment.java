/*
 * Lists the sub-maps of the MappaItem passed as an argument in a vertical RecyclerView under the
 * given title. Tapping a row opens a pager screen for that item, passing its title, URL template
 * and frame range start and end.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.Home;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.adapter.ListaMappeAdapter;
import it.peldatra.meteogiuliacci.interfacce.OnMappaItemClick;
import it.peldatra.meteogiuliacci.retrofit.MappaItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.visualizza_lista_mappe_fragment)
public class VisualizzaListaMappeFragment extends BaseFragment {

    @ViewById(R.id.lista_mappe_recycler)
    RecyclerView recycler;

    @ViewById(R.id.titolo)
    TextView titolo;

    /**
     * Source of the rows; its getListaMappe result is handed to the adapter.
     */
    @FragmentArg
    MappaItem mappa;

    @FragmentArg
    String nome;

    private ListaMappeAdapter adapter;

    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @AfterViews
    void viewInjected(){
        // init must run first because it creates the adapter; calling setData before it would
        // dereference a null adapter.
        init();
        adapter.setData(mappa.getListaMappe());
    }

    private void init(){
        titolo.setText(nome);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        // The click handler casts the host to Home, so this fragment must be shown inside that
        // activity.
        adapter = new ListaMappeAdapter(new OnMappaItemClick() {
            @Override
            public void onClick(View v,MappaItem item) {
                ((Home)getActivity()).setSecondLevelFragment(VisualizzaMappaPagerFragment_.builder().nome(item.getTitolo()).link(item.getUrl()).start(item.getRangeStart()).end(item.getRangeEnd()).build());
            }
        });
        recycler.setAdapter(adapter);
    }
}
