/*
 * Callback that receives the clicked view together with its associated MappaItem.
 */
package it.peldatra.meteogiuliacci.interfacce;

import android.view.View;

import it.peldatra.meteogiuliacci.retrofit.MappaItem;

public interface OnMappaItemClick {
    void onClick(View v, MappaItem mappa);
}
