/*
 * Stand-in for GPUImage's GPUImageFilter: the OpenGL shader filters cannot run here, so a filter
 * is a colour matrix that GPUImageView applies when it draws the picture. This one is the
 * identity: the picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    private final ColorMatrix matrice;

    public GPUImageFilter() {
        this(new ColorMatrix());
    }

    GPUImageFilter(ColorMatrix matrice) {
        this.matrice = matrice;
    }

    ColorMatrix getMatrice() {
        return matrice;
    }
}
