/*
 * Stand-in for GPUImage's GPUImageSepiaFilter: a colour matrix giving the classic sepia tone.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageSepiaFilter extends GPUImageFilter {

    public GPUImageSepiaFilter() {
        super(new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0}));
    }
}
