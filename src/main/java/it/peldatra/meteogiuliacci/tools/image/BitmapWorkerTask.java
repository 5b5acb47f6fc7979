/*
 * Loads a drawable resource as a blurred bitmap for an ImageView without blocking the UI thread.
 * doInBackground decodes and blurs the image, and onPostExecute sets it. The view is held weakly,
 * so the task does not keep a closed screen alive.
 */
package it.peldatra.meteogiuliacci.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource off the UI thread, blurs it and sets it into the ImageView, if that
 * is still around.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

    /**
     * Decodes at a quarter of the width and height, a sixteenth of the pixels, before BlurBuilder
     * shrinks it further.
     */
    private static final int SAMPLE_SIZE = 4;

    private final WeakReference<ImageView> imageViewReference;

    public BitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        ImageView imageView = imageViewReference.get();
        // If the view is already gone, nothing is decoded and null is returned.
        if (imageView == null) {
            return null;
        }
        Context context = imageView.getContext();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = SAMPLE_SIZE;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), params[0], options);
        return BlurBuilder.blur(context, bitmap);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The view may have been collected while the task ran, so it is fetched and checked again
        // here.
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
