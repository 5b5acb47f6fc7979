package it.peldatra.meteogiuliacci.tools.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copy of a bitmap: scaled down, then a box blur in Java (no RenderScript).
 */
public class BlurBuilder {

    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 4;

    public static Bitmap blur(Context context, Bitmap image) {
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, false);

        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Horizontal pass, then vertical pass back into pixels.
        boxBlur(pixels, temp, width, height, 1, 0);
        boxBlur(temp, pixels, width, height, 0, 1);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each output pixel is the mean of the pixels within BLUR_RADIUS along (dx, dy).
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int dx, int dy) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
                    int xx = x + k * dx;
                    int yy = y + k * dy;
                    if (xx >= 0 && xx < width && yy >= 0 && yy < height) {
                        int c = src[yy * width + xx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                dst[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
