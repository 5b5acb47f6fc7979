/*
 * Shows a single image, which Picasso loads asynchronously from the url fragment argument into the
 * layout's image view once the views are injected.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.peldatra.meteogiuliacci.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.view_image)
public class ViewImage extends BaseFragment {

    @ViewById(R.id.image)
    ImageView image;

    @FragmentArg
    String url;

    @AfterViews
    public void injected(){
        Picasso.with(getActivity()).load(url).into(image);
    }
}
