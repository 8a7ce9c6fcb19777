/*
 * Stand-in for the Velrora AR SDK cloud plug-in's remote assets manager (the SDK is not served):
 * downloads images by URL through Picasso and keeps them in memory by URL.
 */
package com.velrora.cloud.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class RemoteAssetsManager {

    private final Context context;
    private final LruCache<String, Bitmap> images = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap image) {
            return image.getByteCount();
        }
    };

    RemoteAssetsManager(Context context) {
        this.context = context;
    }

    /** The image downloaded from the URL, or null when it has not been. */
    public Bitmap getImage(String url) {
        return images.get(url);
    }

    /**
     * Downloads the image at the URL, on the calling background thread, unless the task that asks
     * is cancelled first. The callers send no extra parameters.
     */
    public void downloadImage(AsyncTask<?, ?, ?> task, String url, String parameters) throws IOException {
        Bitmap image = Picasso.with(context).load(url).get();
        if (image != null && (task == null || !task.isCancelled())) images.put(url, image);
    }
}
