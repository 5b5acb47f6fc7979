/*
 * Shows a two-button chooser that forwards the user's pick to its target fragment and then closes.
 * The gallery button calls choosePhoto() on the target and the new-photo button calls takePhoto(),
 * but only when the target is a ChooseFotoFragment, so the caller has to set the target with
 * setTargetFragment before showing the dialog. The window gets a transparent background in
 * onCreateView and is stretched to full screen in onStart.
 */
package it.peldatra.meteogiuliacci.tools.image;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.fragment.ChooseFotoFragment;
import it.peldatra.meteogiuliacci.tools.GraphicTools;

public class ChooseDialog extends DialogFragment {


    public ChooseDialog() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_choose, container);


        Button galleria = (Button) v.findViewById(R.id.galleria);
        Button nuovaFoto = (Button) v.findViewById(R.id.nuova_foto);

        galleria.setTypeface(GraphicTools.getTypeFace("0"));
        nuovaFoto.setTypeface(GraphicTools.getTypeFace("0"));

        galleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instanceof is false for a null target, so with no target set the click only
                // dismisses the dialog.
                if (getTargetFragment() instanceof ChooseFotoFragment) {
                    ((ChooseFotoFragment) getTargetFragment()).choosePhoto();
                }
                dismiss();
            }
        });

        nuovaFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTargetFragment() instanceof ChooseFotoFragment) {
                    ((ChooseFotoFragment) getTargetFragment()).takePhoto();
                }
                dismiss();
            }
        });

        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog background colour.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Sizing runs after super.onStart(), when the dialog window is being shown; MATCH_PARENT
        // on both axes makes it cover the screen.
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            if (dialog.getWindow() != null)
                dialog.getWindow().setLayout(width, height);
        }
    }


}
