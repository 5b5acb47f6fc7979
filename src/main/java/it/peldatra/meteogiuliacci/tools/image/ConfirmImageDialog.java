/*
 * Previews a local image full screen and lets the user confirm or cancel it. The caller passes the
 * path in the arguments under the "FILEPATH" key. Confirming hands that same path to a
 * ChooseFotoFragment target through file(), while cancelling only dismisses the dialog.
 */
package it.peldatra.meteogiuliacci.tools.image;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.fragment.ChooseFotoFragment;

public class ConfirmImageDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before the dialog is built; this is what
        // gives the full-screen theme with no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_confirm_image, container, false);

        final String file = getArguments().getString("FILEPATH");

        Picasso.with(getActivity()).load("file://" + file).into((ImageView) v.findViewById(R.id.image_send));

        v.findViewById(R.id.scegli_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getTargetFragment() instanceof ChooseFotoFragment) {
                    ((ChooseFotoFragment) getTargetFragment()).file(file);
                }
                dismiss();


            }
        });

        v.findViewById(R.id.annulla_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
