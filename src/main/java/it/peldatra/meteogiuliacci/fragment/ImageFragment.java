/*
 * Shows a single image: once its view is bound, Picasso loads the URL given in the link argument
 * into the image view, with no placeholder, and the back click pops the back stack.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.peldatra.meteogiuliacci.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.image_fragment)
public class ImageFragment extends BaseFragment {

    @ViewById(R.id.image)
    ImageView image;

    @FragmentArg
    String link;

    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @AfterViews
    void viewInjected() {
        Picasso.with(getActivity()).load(link).noPlaceholder().into(image);
    }
}
