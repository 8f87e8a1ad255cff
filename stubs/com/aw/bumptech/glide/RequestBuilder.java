package com.aw.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.aw.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Glide's RequestBuilder (see Glide.java). The image is fetched with
 * HttpURLConnection and decoded with BitmapFactory on a background thread, then set on the view
 * on the main thread. Decoded images are kept in a small memory cache (no disk cache).
 * A null or empty URL, or a failed load, leaves the view as it is.
 */
public final class RequestBuilder {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // the URL each view asked for last, so an older load does not overwrite a newer one
    private static final Map<ImageView, String> TARGETS = new WeakHashMap<>();

    private final String url;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(String url) {
        this.url = url;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        if (options.getPlaceholder() != null) {
            view.setImageDrawable(options.getPlaceholder());
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        synchronized (TARGETS) {
            TARGETS.put(view, url);
        }
        fetch(bitmap -> {
            synchronized (TARGETS) {
                if (!url.equals(TARGETS.get(view))) return;
            }
            view.setImageBitmap(bitmap);
        });
    }

    public void preload() {
        if (url == null || url.isEmpty()) {
            return;
        }
        fetch(null);
    }

    private interface Target {
        void onBitmap(Bitmap bitmap);
    }

    private void fetch(final Target target) {
        EXECUTOR.execute(() -> {
            Bitmap bitmap = CACHE.get(url);
            if (bitmap == null) {
                bitmap = download(url);
                if (bitmap == null) return;
                CACHE.put(url, bitmap);
            }
            final Bitmap result = bitmap;
            if (target != null) MAIN.post(() -> target.onBitmap(result));
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
