/*
 * Stand-in for GPUImage's GPUImageView: its OpenGL renderer cannot render here, so it is a
 * FrameLayout holding an ImageView. setImage decodes the picture of a Uri (a file, or anything
 * the content resolver opens), setFilter and requestRender draw it again through the filter's
 * colour matrix, and saveToPictures registers the filtered picture with the media store (folder
 * Pictures/<folder>, name <name>), writes it as JPEG to the file the media store gives and
 * reports its content Uri on the main thread.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GPUImageView extends FrameLayout {

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    private final ImageView immagine;
    private Bitmap originale;
    private Bitmap filtrata;
    private GPUImageFilter filtro = new GPUImageFilter();

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        immagine = new ImageView(context);
        addView(immagine, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Uri uri) {
        try (InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri)) {
            originale = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read the image " + uri, e);
        }
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        filtro = filter;
        requestRender();
    }

    public void setBackgroundColor(float red, float green, float blue) {
        setBackgroundColor(Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255)));
    }

    // The colour matrix is applied pixel by pixel, as ColorMatrixColorFilter would: this works
    // the same with any graphics back end.
    public void requestRender() {
        if (originale == null) {
            return;
        }
        int larghezza = originale.getWidth();
        int altezza = originale.getHeight();
        int[] pixel = new int[larghezza * altezza];
        originale.getPixels(pixel, 0, larghezza, 0, 0, larghezza, altezza);
        float[] m = filtro.getMatrice().getArray();
        for (int i = 0; i < pixel.length; i++) {
            int r = Color.red(pixel[i]), g = Color.green(pixel[i]), b = Color.blue(pixel[i]), a = Color.alpha(pixel[i]);
            pixel[i] = Color.argb(canale(m, 15, r, g, b, a), canale(m, 0, r, g, b, a),
                    canale(m, 5, r, g, b, a), canale(m, 10, r, g, b, a));
        }
        filtrata = Bitmap.createBitmap(pixel, larghezza, altezza, Bitmap.Config.ARGB_8888);
        immagine.setImageBitmap(filtrata);
    }

    private static int canale(float[] m, int riga, int r, int g, int b, int a) {
        float valore = m[riga] * r + m[riga + 1] * g + m[riga + 2] * b + m[riga + 3] * a + m[riga + 4];
        return Math.max(0, Math.min(255, Math.round(valore)));
    }

    // The media store registers the picture and names its file, in Pictures/<folder>/ of the
    // external storage; the JPEG is then written to that file.
    public void saveToPictures(String folderName, String fileName, final OnPictureSavedListener listener) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
        ContentResolver resolver = getContext().getContentResolver();
        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            filtrata.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureSaved(uri);
            }
        });
    }
}
