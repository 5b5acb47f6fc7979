/*
 * Presents the map categories from the app config as items on a rotating circular menu, along with
 * the current time and date. Each item stores its list index in a hidden text view, and a click
 * reads it back to pick the MappaItem. An item with its own sub-list opens a list of maps, and any
 * other opens a pager over its URL and range. An arrow is hidden while the circle rotates and
 * shown again when rotation stops or an item is clicked.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.peldatra.meteogiuliacci.Home;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.retrofit.MappaItem;
import it.peldatra.meteogiuliacci.tools.CircleLayout;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.GraphicTools;
import it.peldatra.meteogiuliacci.tools.Ids;
import it.peldatra.meteogiuliacci.view.SemiCircleDrawable;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.mappe_fragment)
public class MappeFragment extends BaseFragment implements CircleLayout.OnItemSelectedListener, CircleLayout.OnItemClickListener, CircleLayout.OnRotationFinishedListener, CircleLayout.OnRotationListener {

    @ViewById(R.id.circle_layout)
    CircleLayout circleLayout;
    @ViewById(R.id.mappa_orario_corrente)
    TextView orarioCorrente;
    @ViewById(R.id.mappa_data)
    TextView giornoCorrente;
    @ViewById(R.id.baloon)
    ImageView baloon;
    @ViewById(R.id.ricerca_evento_arrow)
    TextView arrow;
    /**
     * Indexed by the number each circle item stores in its hidden value view, so its order must
     * match the order the items were added.
     */
    private LinkedList<MappaItem> listaMappe;

    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @AfterViews
    void viewInjected() {
        // Empties the circle so that its only children are the items added by the loop below.
        circleLayout.removeAllViews();

        circleLayout.setOnItemSelectedListener(this);
        circleLayout.setOnItemClickListener(this);
        circleLayout.setOnRotationFinishedListener(this);
        circleLayout.setOnRotationListener(this);

        // Copied from the config, so click lookups go by the order captured here.
        listaMappe = new LinkedList<>(Controller.getInstance().getConfig().getListaMappe());

        for (int i = 0; i < listaMappe.size(); i++) {
            MappaItem mappaItem = listaMappe.get(i);

            Log.d(Ids.LOG_TAG, "mappa: " + mappaItem);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mappa_circle, circleLayout, false);
            TextView text = ((TextView) view.findViewById(R.id.item_text));
            TextView value = ((TextView) view.findViewById(R.id.item_value));

            // If the last space is past index 2, up to three spaces become line breaks:
            // "Temperatura a 850 hPa" has its last space at 17 and turns into four lines.
            // Otherwise only the first space breaks, so "Il x" with its space at 2 becomes "Il"
            // over "x", and a title with no space (lastIndexOf -1) stays unchanged.
            if (mappaItem.getTitolo().lastIndexOf(" ") > 2) {
                text.setText(mappaItem.getTitolo().replaceFirst(" ", "\n").replaceFirst(" ", "\n").replaceFirst(" ", "\n"));
            } else {
                text.setText(mappaItem.getTitolo().replaceFirst(" ", "\n"));
            }

            // The item's position is kept in a hidden view to look it up on click
            value.setText(String.valueOf(i));
            circleLayout.addView(view);
        }

        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) circleLayout.getLayoutParams());
        // px is 85dp and pxRadius 80dp converted to pixels. On a 1080x1920 screen at density 3, px
        // is 255, so leftMargin = -1080 + 255 = -825, height = 1920 - 255 = 1665, width = 1920 * 2
        // = 3840 and radius = 1920 / 2 - 240 = 720.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getActivity().getResources().getDisplayMetrics());
        float pxRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources().getDisplayMetrics());

        layoutParams.leftMargin = (int) (-GraphicTools.getScreenWidth(getActivity()) + px);
        layoutParams.height = (int) (GraphicTools.getScreenHeight(getActivity()) - px);
        // Width is based on the screen height, not the width, and is set before the radius below.
        layoutParams.width = GraphicTools.getScreenHeight(getActivity()) * 2;
        circleLayout.setLayoutParams(layoutParams);
        circleLayout.setRadius(GraphicTools.getScreenHeight(getActivity()) / 2 - pxRadius);

        orarioCorrente.setText(Controller.getInstance().getCurrentOrario());
        giornoCorrente.setText(Controller.getInstance().getCurrentDateMappa());
        // A right-facing semicircle in a fixed colour sits behind the time and date.
        baloon.setImageDrawable(new SemiCircleDrawable(Color.parseColor("#89757575"), SemiCircleDrawable.Direction.RIGHT));

    }

    /**
     * Selection needs no action; only clicks and rotation change the screen.
     */
    @Override
    public void onItemSelected(View view) {
    }

    @Override
    public void onItemClick(View view) {
        // The arrow is shown here as well, since onRotation may have hidden it.
        arrow.setVisibility(View.VISIBLE);
        TextView value = ((TextView) view.findViewById(R.id.item_value));
        // Parses the index written into the hidden view when the item was created, so it always
        // lies within listaMappe.
        MappaItem mappaItem = listaMappe.get(Integer.parseInt(value.getText().toString()));

        // A non-null sub-list, even an empty one, goes to the list screen with the whole item;
        // only a null sub-list goes to the pager, which gets the item's title, URL and range start
        // and end.
        if (mappaItem.getListaMappe() != null) {
            Log.d(Ids.LOG_TAG, "POLDO: " + mappaItem.getListaMappe().size());

            ((Home) getActivity()).setSecondLevelFragment(VisualizzaListaMappeFragment_.builder().nome(mappaItem.getTitolo()).mappa(mappaItem).build());
        } else {
            Log.d(Ids.LOG_TAG, "POLDO: " + mappaItem.getUrl());

            ((Home) getActivity()).setSecondLevelFragment(VisualizzaMappaPagerFragment_.builder()
                    .nome(mappaItem.getTitolo())
                    .link(mappaItem.getUrl())
                    .start(mappaItem.getRangeStart())
                    .end(mappaItem.getRangeEnd())
                    .build());
        }
    }

    @Override
    public void onRotationFinished(View view) {
        // Shows the arrow again once the circle stops; onRotation below hides it while the circle
        // is moving.
        if (arrow != null) {
            arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRotation() {
        arrow.setVisibility(View.GONE);
    }
}
