package com.leaf.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Loads images off the main thread and hands them back on it; loaded images may be kept in memory. */
public class AsyncImageLoader {
    /**
     * Created on first use, under the class lock in getInstance.
     */
    private static AsyncImageLoader instance;
    /**
     * Soft references let the VM free bitmaps under memory pressure, and an entry whose bitmap is
     * gone counts as missing. Loader threads write the map, so every use locks on it.
     */
    private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Bound to the main looper so fetched images are handed back on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AsyncImageLoader getInstance() {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    /**
     * A kept image is handed back at once; otherwise onBeforeHttploadImage is called, the image is
     * fetched, and onImageLoaded gets it (null when it could not be loaded) on the main thread.
     */
    public void downloadImage(final String url, final boolean useCache, final ImageCallback callback) {
        synchronized (cache) {
            SoftReference<Bitmap> ref = cache.get(url);
            if (useCache && ref != null && ref.get() != null) {
                // A kept image is handed back on the caller's thread, not through the handler, and
                // onBeforeHttploadImage is skipped.
                callback.onImageLoaded(ref.get(), url);
                return;
            }
        }
        callback.onBeforeHttploadImage();
        // One new thread per fetch; the same url asked for twice at once is fetched twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // With useCache false a load neither reads nor fills the cache.
                if (useCache && bitmap != null) {
                    synchronized (cache) {
                        cache.put(url, new SoftReference<Bitmap>(bitmap));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(bitmap, url);
                    }
                });
            }
        }, "AsyncImageLoader").start();
    }

    private static Bitmap load(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // Network errors, error statuses and bodies that don't decode as an image all come
            // back as null.
            return null;
        }
    }

    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, String imageUrl);

        void onBeforeHttploadImage();
    }
}
