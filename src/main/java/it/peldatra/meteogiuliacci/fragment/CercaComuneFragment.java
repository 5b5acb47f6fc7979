/*
 * Lets the user search places by name and pick one to switch the forecast to. After the views are
 * injected, init sets up a vertical list and fills it with an empty-name query. It also attaches a
 * key listener and a text watcher to the search box. Every text change re-queries the database
 * and, from three typed characters on, reorders the hits with NameLengthComparator. Choosing an
 * item pops this screen and announces the place code through a local broadcast whose action comes
 * from HomeFragment.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.adapter.ComuniAdapter;
import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.interfacce.OnLocalitaItemClick;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.GraphicTools;
import it.peldatra.meteogiuliacci.tools.Ids;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.cerca_comune_fragment)
public class CercaComuneFragment extends BaseFragment {

    @ViewById(R.id.cerca_box)
    EditText boxCerca;

    @ViewById(R.id.cerca_comune_recycler)
    RecyclerView recycler;

    private ComuniAdapter adapter;

    @AfterViews
    void viewInjected() {
        init();
    }

    /**
     * Bound to the view with id back; pops the back stack without sending any broadcast, so the
     * shown place stays as it was.
     */
    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void init() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);

        // The click closes the keyboard before popping, so it is not left open over the previous
        // screen, and only then broadcasts the place code under "code". The activity is taken
        // before the pop, which detaches this fragment.
        adapter = new ComuniAdapter(new OnLocalitaItemClick() {
            @Override
            public void onClick(View view, Localita localita) {
                FragmentActivity activity = getActivity();
                Controller.getInstance().closeKeyboard(activity, boxCerca);
                activity.getSupportFragmentManager().popBackStackImmediate();
                Intent intent = new Intent(HomeFragment.GIULIACCI_CHANGE_LOCALITA);
                intent.putExtra("code", localita.getCodice());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        recycler.setAdapter(adapter);

        // Fills the list before any typing, using the same query the watcher uses but with an
        // empty name.
        LinkedList<Localita> result = DbHelper.getInstance(getActivity()).queryLocalitaByName("");

        adapter.setData(result);

        boxCerca.setTypeface(GraphicTools.regular);
        boxCerca.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed, so the box never acts on Enter; every
                // other key and event returns false and is handled normally.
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
                Log.d(Ids.LOG_TAG, "TEXT: "+s);
                // Each keystroke runs a fresh database query with the whole current text, not just
                // the changed span.
                LinkedList<Localita> list = DbHelper.getInstance(getActivity()).queryLocalitaByName(s.toString());

                // Below three characters the hits keep the query's order. From three on they are
                // sorted by how close each name's length is to the typed length; Collections.sort
                // is stable, so equally close names keep their query order.
                if(s.length() >= 3) {
                    Collections.sort(list, new NameLengthComparator(s.toString()));
                }
                adapter.setData(list);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Orders places by how far their name length is from the length of the typed text, nearest
     * first. For typed "rom" (3), "Roma" scores 1 and "Romano" scores 3, so Roma comes first.
     */
    public class NameLengthComparator implements Comparator<Localita> {

        private int referenceLength;

        public NameLengthComparator(String reference) {
            referenceLength = reference.length();
        }

        @Override
        public int compare(Localita l0, Localita l1) {
            int c0 = Math.abs(l0.getNome().length() - referenceLength);
            int c1 = Math.abs(l1.getNome().length() - referenceLength);

            // Both distances are non-negative lengths, so the subtraction cannot overflow and its
            // sign gives the order.
            return c0 - c1;
        }
    }
}
