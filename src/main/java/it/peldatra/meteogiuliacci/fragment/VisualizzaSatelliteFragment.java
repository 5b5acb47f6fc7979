/*
 * Shows one satellite image, loaded by Picasso from the link argument, under its name. Once that
 * load succeeds, the same URL is loaded into a background view, which is then measured, laid out
 * and captured through its drawing cache. The captured bitmap is blurred with BlurBuilder and set
 * back as the background.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.tools.image.BlurBuilder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.visualizza_satellite_fragment)
public class VisualizzaSatelliteFragment extends BaseFragment {

    @ViewById(R.id.mappa_image)
    ImageView mappaImage;

    @ViewById(R.id.nome_satellite)
    TextView nomeSatellite;

    @ViewById(R.id.background_satellite)
    ImageView background;

    @FragmentArg
    String nome;

    @FragmentArg
    String link;

    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @AfterViews
    void viewInjected() {
        nomeSatellite.setText(nome);
        showImage();
    }

    private void showImage() {
        // Loads only while the fragment is visible; otherwise neither the image nor the background
        // is filled.
        if (isVisible())
            Picasso.with(getActivity()).load(link).noPlaceholder().into(mappaImage, new Callback() {
                @Override
                public void onSuccess() {
                    Picasso.with(getActivity()).load(link).noPlaceholder().into(background);
                    background.setDrawingCacheEnabled(true);
                    // Measures with UNSPECIFIED so the view takes its content's own size, then
                    // lays it out at that size so a drawing cache can be built from it.
                    background.measure(View.MeasureSpec.makeMeasureSpec(0,	View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    background.layout(0, 0, background.getMeasuredWidth(), background.getMeasuredHeight());
                    background.buildDrawingCache(true);
                    // The cache bitmap is copied before the cache is disabled, because disabling
                    // it releases the cached bitmap.
                    Bitmap b = Bitmap.createBitmap(background.getDrawingCache());
                    background.setDrawingCacheEnabled(false);
                    background.setImageBitmap(BlurBuilder.blur(getActivity(),b));
                }

                @Override
                public void onError() {

                }
            });
    }
}
