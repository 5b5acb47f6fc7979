/*
 * Uploads an image file through OkHttp while telling a caller how far it has got. writeTo copies
 * the file into the request sink in BUFFER_SIZE chunks and turns the bytes sent so far into a
 * percentage. It posts each new percentage, then onFinish, or onError on an I/O failure, to the
 * main thread through one Handler. Callbacks therefore arrive in order on the main thread.
 */
package it.peldatra.meteogiuliacci.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body of an image file that reports how much of it has been written. OkHttp writes it
 * on a background thread; the callbacks are posted to the main thread.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 2048;

    private final File file;
    private final UploadCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(File file, UploadCallbacks callbacks) {
        this.file = file;
        this.callbacks = callbacks;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        // Read again in writeTo; the percentages assume the file's size does not change between
        // the two reads.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        int lastPercentage = -1;
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // 0-100; posted only when it changes.
                final int percentage = (int) (100 * uploaded / fileLength);
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onProgressUpdate(percentage);
                        }
                    });
                }
            }
        } catch (IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onError();
                }
            });
            // Rethrown after posting onError so OkHttp still fails the call; onFinish is then not
            // posted.
            throw e;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onFinish();
            }
        });
    }
}
