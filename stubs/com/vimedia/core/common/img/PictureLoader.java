// Stand-in for the host library's picture loader; hands on to the ad network's ImageLoader.
package com.vimedia.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;

import com.qapp.appunion.sdk.ImageLoader;

public class PictureLoader {

    private static final PictureLoader INSTANCE = new PictureLoader();

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String error, String url);
    }

    public static PictureLoader getInstance() {
        return INSTANCE;
    }

    public void getPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        new ImageLoader(context).load(url, new ImageLoader.Callback() {
            @Override
            public void onFailed() {
                listener.onLoadFail("Can't load picture", url);
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                listener.onLoadSuccess(url, bitmap);
            }
        });
    }
}
