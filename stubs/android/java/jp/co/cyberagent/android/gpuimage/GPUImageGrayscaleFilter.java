/*
 * Stand-in for GPUImage's GPUImageGrayscaleFilter: a colour matrix with saturation 0 (grey by
 * luminance).
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
        super(grigio());
    }

    private static ColorMatrix grigio() {
        ColorMatrix matrice = new ColorMatrix();
        matrice.setSaturation(0);
        return matrice;
    }
}
