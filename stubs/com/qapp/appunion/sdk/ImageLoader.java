// Stand-in for the ad network library's image loader: fetches a URL (file:, http:) on a background
// thread, decodes it into a Bitmap and answers on the main thread.
package com.qapp.appunion.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ImageLoader");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onFailed();

        void onLoaded(Bitmap bitmap);
    }

    /** The older name of Callback. */
    public interface Listener extends Callback {
    }

    public ImageLoader(Context context) {
    }

    public void loadImage(String url, Listener listener) {
        load(url, listener);
    }

    public void load(final String url, final Callback callback) {
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w("ImageLoader", "load " + url + " failed: " + e);
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                if (result == null) {
                    callback.onFailed();
                } else {
                    callback.onLoaded(result);
                }
            });
        });
    }
}
