/*
 * Shows the satellite entries from the app config as items around a circular layout and opens a
 * detail screen for the one tapped. viewInjected clears the circle, registers this fragment as its
 * four listeners, and inflates one item per entry. Each item shows the title with spaces turned
 * into line breaks and stores the entry's list index in a hidden text field. It then sizes and
 * offsets the circle against the screen and fills the current time and date. onItemClick reads the
 * index back to find the entry and hands its title and URL to the Home activity. The arrow is
 * hidden while the circle rotates and shown again when it stops or an item is tapped.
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
import it.peldatra.meteogiuliacci.retrofit.SatelliteItem;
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

@EFragment(R.layout.satellite_fragment)
public class SatelliteFragment extends BaseFragment implements CircleLayout.OnItemSelectedListener, CircleLayout.OnItemClickListener ,
        CircleLayout.OnRotationFinishedListener,CircleLayout.OnRotationListener{

    /**
     * Copy of the configured satellites, indexed by the numbers written into each item view;
     * onItemClick depends on it keeping the order it had when the views were built.
     */
    private LinkedList<SatelliteItem> listaSatelliti;

    @Click
    void back(){
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @ViewById(R.id.circle_layout)
    CircleLayout circleLayout;

    @ViewById(R.id.satellite_orario_corrente)
    TextView orarioCorrente;

    @ViewById(R.id.satellite_data)
    TextView giornoCorrente;

    @ViewById(R.id.satellite_arrow)
    TextView arrow;

    @ViewById(R.id.baloon)
    ImageView baloon;

    @AfterViews
    void viewInjected(){
        circleLayout.removeAllViews();
        circleLayout.setOnItemSelectedListener(this);
        circleLayout.setOnItemClickListener(this);
        circleLayout.setOnRotationFinishedListener(this);
        circleLayout.setOnRotationListener(this);

        // The config list is copied into a new LinkedList, so the indexes stored in the views
        // refer to this snapshot.
        listaSatelliti = new LinkedList<>(Controller.getInstance().getConfig().getListaSatelliti());

        for (int i = 0; i < listaSatelliti.size(); i++) {
            SatelliteItem satelliteItem = listaSatelliti.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mappa_circle, circleLayout, false);
            TextView text = (TextView) view.findViewById(R.id.item_text);
            TextView value = (TextView) view.findViewById(R.id.item_value);
            text.setText(satelliteItem.getTitolo().replace(" ","\n"));
            // The position is stored as text in a hidden field; onItemClick parses it back to
            // index listaSatelliti, so it must stay a plain integer within the list size.
            value.setText(String.valueOf(i));
            circleLayout.addView(view);
        }

        // With fewer than 10 entries the whole set is added four more times, so each satellite
        // appears five times on the ring (3 entries give 15 views). Every copy reuses indexes
        // 0..size-1, so tapping any copy opens the same entry. An empty list adds nothing in
        // either pass.
        if (listaSatelliti.size()<10){
            for (int i = 0; i < listaSatelliti.size(); i++) {
                SatelliteItem satelliteItem = listaSatelliti.get(i);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mappa_circle, circleLayout, false);
                TextView text = (TextView) view.findViewById(R.id.item_text);
                TextView value = (TextView) view.findViewById(R.id.item_value);
                text.setText(satelliteItem.getTitolo().replace(" ","\n"));
                value.setText(String.valueOf(i));
                circleLayout.addView(view);
            }
            for (int i = 0; i < listaSatelliti.size(); i++) {
                SatelliteItem satelliteItem = listaSatelliti.get(i);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mappa_circle, circleLayout, false);
                TextView text = (TextView) view.findViewById(R.id.item_text);
                TextView value = (TextView) view.findViewById(R.id.item_value);
                text.setText(satelliteItem.getTitolo().replace(" ","\n"));
                value.setText(String.valueOf(i));
                circleLayout.addView(view);
            }
            for (int i = 0; i < listaSatelliti.size(); i++) {
                SatelliteItem satelliteItem = listaSatelliti.get(i);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mappa_circle, circleLayout, false);
                TextView text = (TextView) view.findViewById(R.id.item_text);
                TextView value = (TextView) view.findViewById(R.id.item_value);
                text.setText(satelliteItem.getTitolo().replace(" ","\n"));
                value.setText(String.valueOf(i));
                circleLayout.addView(view);
            }
            for (int i = 0; i < listaSatelliti.size(); i++) {
                SatelliteItem satelliteItem = listaSatelliti.get(i);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mappa_circle, circleLayout, false);
                TextView text = (TextView) view.findViewById(R.id.item_text);
                TextView value = (TextView) view.findViewById(R.id.item_value);
                text.setText(satelliteItem.getTitolo().replace(" ","\n"));
                value.setText(String.valueOf(i));
                circleLayout.addView(view);
            }
        }

        // The cast needs the circle's parent to be a RelativeLayout. The circle is made twice the
        // screen height wide and pulled left by the screen width minus 85dp. For example, with a
        // 1080px-wide screen at density 3, 85dp is 255px and leftMargin becomes -825.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)circleLayout.getLayoutParams();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getActivity().getResources().getDisplayMetrics());
        float pxRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources().getDisplayMetrics());
        layoutParams.leftMargin = (int)(-GraphicTools.getScreenWidth(getActivity())+px);
        layoutParams.height = (int)(GraphicTools.getScreenHeight(getActivity())-px);
        layoutParams.width = GraphicTools.getScreenHeight(getActivity())*2;
        circleLayout.setLayoutParams(layoutParams);
        // Half the screen height, using integer division, minus 80dp. At density 3 on a
        // 1920px-high screen this gives 960 - 240 = 720px.
        circleLayout.setRadius(GraphicTools.getScreenHeight(getActivity())/(2)-pxRadius);

        orarioCorrente.setText(Controller.getInstance().getCurrentOrario());
        giornoCorrente.setText(Controller.getInstance().getCurrentDateMappa());

        // Puts a half-circle drawable facing right, in a fixed ARGB colour, behind the balloon
        // image.
        baloon.setImageDrawable(new SemiCircleDrawable(Color.parseColor("#89757575"), SemiCircleDrawable.Direction.RIGHT));
    }

    @Override
    public void onItemSelected(View view) {

    }

    @Override
    public void onItemClick(View view) {
        arrow.setVisibility(View.VISIBLE);
        TextView value = (TextView) view.findViewById(R.id.item_value);
        // Parses the hidden index written in viewInjected. A value that is not an integer throws
        // NumberFormatException, and one outside the list throws IndexOutOfBoundsException.
        SatelliteItem satelliteItem = listaSatelliti.get(Integer.parseInt(value.getText().toString()));
        // The cast below requires the host activity to be Home.
        Log.d(Ids.LOG_TAG,"POLDO: "+satelliteItem.getUrl());
        ((Home) getActivity()).setSecondLevelFragment(VisualizzaSatelliteFragment_.builder().nome(satelliteItem.getTitolo()).link(satelliteItem.getUrl()).build());
    }

    @Override
    public void onRotationFinished(View view) {
        // Shows the arrow again once the circle stops, provided the view has been injected.
        if (arrow!=null)
            arrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRotation() {
        // Hides the arrow while the circle is turning.
        arrow.setVisibility(View.GONE);
    }
}
