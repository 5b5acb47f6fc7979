/*
 * Callback that receives the clicked view together with its associated MeteoEsteso.
 */
package it.peldatra.meteogiuliacci.interfacce;

import android.view.View;

import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;

public interface OnMeteoEstesoItemClick {
    void onClick(View v, MeteoEsteso meteoEsteso);
}
