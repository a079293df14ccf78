// Stand-in for Fresco's ImagePipeline: fetches (http, https, file, content and resource URIs) and decodes images on one worker thread, keeping the bitmaps in memory.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImagePipeline {
    private static final String TAG = "ImagePipeline";
    private static final int TIMEOUT_MS = 15000;
    private final Context mContext;
    private final LruCache<Uri, Bitmap> mBitmapCache = new LruCache<Uri, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(Uri uri, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /**
     * One worker: fetches finish in the order they were asked for, so a second fetch of a URI
     * finds the bitmap the first one decoded. It is a daemon, so it does not keep the process up.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ImagePipeline");
            thread.setDaemon(true);
            return thread;
        }
    });

    ImagePipeline(Context context) {
        mContext = context;
    }

    /** The data source's result is null when the image could not be fetched or decoded. */
    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(final ImageRequest imageRequest, Object callerContext) {
        final DataSource<CloseableReference<CloseableImage>> dataSource = new DataSource<CloseableReference<CloseableImage>>();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (dataSource.isClosed()) {
                    return;
                }
                Bitmap bitmap = null;
                try {
                    bitmap = getBitmap(imageRequest.getSourceUri());
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "cannot load " + imageRequest.getSourceUri() + ": " + e);
                }
                dataSource.setResult(bitmap == null ? null : CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(bitmap)));
            }
        });
        return dataSource;
    }

    private Bitmap getBitmap(Uri uri) throws IOException {
        Bitmap bitmap = mBitmapCache.get(uri);
        if (bitmap != null) {
            return bitmap;
        }
        InputStream in = open(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap != null) {
            mBitmapCache.put(uri, bitmap);
        }
        return bitmap;
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            return connection.getInputStream();
        }
        if ("file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        return mContext.getContentResolver().openInputStream(uri);
    }
}
