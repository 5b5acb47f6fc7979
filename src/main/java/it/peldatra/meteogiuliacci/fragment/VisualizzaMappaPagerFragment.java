/*
 * Shows a map's frames as swipeable pages rather than an animation. It expands the URL template
 * into one link per frame number from start to end, sets the title, and gives the list to a
 * ScreenSlidePagerAdapter that backs the ViewPager. The links must be built before the adapter
 * receives them.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.adapter.ScreenSlidePagerAdapter;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.visualizza_mappa_pager_fragment)
public class VisualizzaMappaPagerFragment extends BaseFragment {

    @ViewById(R.id.mappa_pager)
    ViewPager mappapager;

    @ViewById(R.id.nome_mappa)
    TextView nomeMappa;

    @FragmentArg
    String nome;

    @FragmentArg
    String link;

    @FragmentArg
    int start = 0;

    @FragmentArg
    int end = 0;

    int index = 0;

    private Callback callback;

    LinkedList<String> links = null;

    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @AfterViews
    void viewInjected() {
        creaLinkMappe();
        nomeMappa.setText(nome);
        // Uses this fragment's child FragmentManager, so the page fragments belong to this screen
        // and go with it.
        ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        pagerAdapter.setLinks(links);
        mappapager.setAdapter(pagerAdapter);
    }

    private void creaLinkMappe(){
        links=new LinkedList<>();
        // Every {{t}} is replaced with the frame number, inclusive of both ends. For example,
        // start 0 and end 2 gives three links, which become three pages.
        for (int i=start;i<end+1;i++){
            links.add(link.replace("{{t}}",String.valueOf(i)));
        }
    }
}
