/*
 * Stand-in for xUtils 2's BitmapUtils (the library is served by no registry here). display() loads
 * an http(s) URL (over HttpURLConnection, so Java's proxy setting reaches it) or a local file on a
 * worker thread, decodes it and sets it on the view on the main thread. Decoded pictures are kept
 * in a small memory cache. A later display() on the same view wins over an earlier one still loading.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The uri each view is to show last; read and written on the main thread only. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public <T extends View> void display(final T container, final String uri) {
        if (uri == null || uri.length() == 0) {
            PENDING.remove(container);
            return;
        }
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            PENDING.remove(container);
            show(container, cached);
            return;
        }
        PENDING.put(container, uri);
        EXECUTOR.execute(() -> {
            final Bitmap bitmap = load(uri);
            if (bitmap != null) {
                CACHE.put(uri, bitmap);
            }
            mainHandler.post(() -> {
                if (!uri.equals(PENDING.get(container))) {
                    return;
                }
                PENDING.remove(container);
                if (bitmap != null) {
                    show(container, bitmap);
                }
            });
        });
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static Bitmap load(String uri) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            // One decode at a time: two first decodes at once in the host's native graphics
            // (Robolectric) can abort the VM ("JniConstants: Class not found").
            synchronized (BitmapUtils.class) {
                return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                synchronized (BitmapUtils.class) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
