/*
 * Shows the precipitation radar image, whose URL comes from the shared configuration and is loaded
 * by Picasso with no placeholder, and pops itself off the back stack when back is clicked.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.tools.Controller;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.radar_fragment)
public class RadarFragment extends BaseFragment {

    @ViewById(R.id.radar_image)
    ImageView radarImage;

    @Click
    void back() {
        // Returns to whatever screen was below this one on the activity's back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @AfterViews
    void viewInjected() {
        Picasso.with(getActivity()).load(Controller.getInstance().getConfig().getRadarPrecipitazioni().getUrl()).noPlaceholder().into(radarImage);
    }

}
