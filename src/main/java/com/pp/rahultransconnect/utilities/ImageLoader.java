package com.pp.rahultransconnect.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.pp.rahultransconnect.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images from the server. The view gets the placeholder at once; the picture is downloaded
 * on a background thread, kept in memory, and set on the view only if the view still waits for
 * that URL (rows are recycled, so a view may have moved on to another image). A failed download
 * leaves the placeholder.
 */
public class ImageLoader {

    static final int TIMEOUT = 15000;

    /**
     * Shared by every loader, so an image loaded on one screen is served from memory on the next.
     * It holds up to an eighth of the app's memory and drops the least recently used images first.
     */
    static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * A few daemon threads download the images, so an open download never keeps the process alive.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * The URL each view waits for. Weak keys let views of closed screens go.
     */
    final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, ImageView imageView) {
        if (url == null) {
            imageViews.remove(imageView);
            imageView.setImageResource(R.drawable.placeholder);
            return;
        }
        imageViews.put(imageView, url);
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(R.drawable.placeholder);
        executor.submit(new PhotoLoader(url, imageView));
    }

    boolean waitsFor(ImageView imageView, String url) {
        String wanted = imageViews.get(imageView);
        return wanted != null && wanted.equals(url);
    }

    static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("ImageLoader", "Could not load " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    class PhotoLoader implements Runnable {
        final String url;
        final ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            if (!waitsFor(imageView, url)) {
                return;
            }
            final Bitmap bitmap = download(url);
            if (bitmap == null) {
                return;
            }
            cache.put(url, bitmap);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (waitsFor(imageView, url)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
