/*
 * Callback that receives the clicked view together with an image URL string.
 */
package it.peldatra.meteogiuliacci.interfacce;

import android.view.View;

public interface OnImageItemClick {
    void onClick(View v, String url);
}
