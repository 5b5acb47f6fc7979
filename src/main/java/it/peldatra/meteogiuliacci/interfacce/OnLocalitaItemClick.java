/*
 * Callback that receives the clicked view together with its associated Localita.
 */
package it.peldatra.meteogiuliacci.interfacce;

import android.view.View;

import it.peldatra.meteogiuliacci.retrofit.Localita;

public interface OnLocalitaItemClick {
    void onClick(View v, Localita localita);
}
