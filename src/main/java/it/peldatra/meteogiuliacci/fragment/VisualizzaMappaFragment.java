/*
 * Animates a map by showing a sequence of frame images, one after another, in a single ImageView.
 * creaLinkMappe first expands the URL template into one link per frame number. showImage then
 * loads links[index] through Picasso, and the shared callback advances index and schedules the
 * next load a second later. The cycle therefore continues only as long as loads succeed and the
 * fragment stays visible.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.peldatra.meteogiuliacci.R;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.visualizza_mappa_fragment)
public class VisualizzaMappaFragment extends BaseFragment {

    @ViewById(R.id.mappa_image)
    ImageView mappaImage;

    @ViewById(R.id.nome_mappa)
    TextView nomeMappa;

    @FragmentArg
    String nome;

    @FragmentArg
    String link;

    /**
     * Together with end, gives an inclusive range of frame numbers. The defaults 0 and 0 produce a
     * single frame.
     */
    @FragmentArg
    int start = 0;

    @FragmentArg
    int end = 0;

    /**
     * Position in links of the frame to load next; showImage reads it and the callback advances
     * it.
     */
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
        callback =  new Callback() {
            @Override
            public void onSuccess() {
                // Advances to the next frame after each successful load and repeats every second,
                // so the frames play as a loop. The index goes back to 0 past the last link, so
                // every frame of the range plays.
                index++;
                if (index==links.size())
                    index=0;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showImage(callback);
                    }
                },1000);
            }
            // No reload is scheduled after a failed load, so the animation stops on the last frame
            // shown.
            @Override
            public void onError() {
            }
        };
        showImage(callback);
    }

    private void showImage(Callback callback) {
        // When the fragment is not visible nothing is loaded and no callback fires, which ends the
        // one-second chain.
        if (isVisible())
            Picasso.with(getActivity()).load(links.get(index)).noPlaceholder().into(mappaImage,callback);
    }

    private void creaLinkMappe(){
        links=new LinkedList<>();
        // Replaces each {{t}} in the template with every integer from start to end inclusive. For
        // example, "map_{{t}}.png" with start 2 and end 4 gives map_2, map_3 and map_4. An end
        // below start leaves the list empty.
        for (int i=start;i<end+1;i++){
            links.add(link.replace("{{t}}",String.valueOf(i)));
        }
    }
}
