/*
 * Downloads images on a pool of five worker threads, stores each one as a file under a cache
 * directory, and keeps decoded drawables in a soft-reference map. loadDrawable checks the map and,
 * on a miss, queues loadImageToSDCARD, which reuses the cached file or downloads it first. The
 * result is posted back through a Handler to an ImageCallBack. The map and the cache directory are
 * shared by every task, so two requests for the same URL can both download it; the
 * temp-file-then-rename step keeps the final file whole.
 */
package com.fenberen.musicplayer.util;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import com.fenberen.musicplayer.ImusicApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

    /**
     * Computed once, when the class is initialised, from the application singleton, so that
     * instance must exist before the loader is first touched; each image is stored here under the
     * name StringUtils.subImageUrl derives from its URL.
     */
    public static final String PATH_NAME = Environment.getExternalStorageDirectory() + "/android/data/"
            + ImusicApplication.getInstance().getPackageName() + "/cache/image";

    /**
     * Soft references let the garbage collector drop drawables under memory pressure; a cleared
     * entry stays in the map and is treated as a miss.
     */
    public Map<String, SoftReference<Drawable>> imageCache = Collections
            .synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    private ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Created on the thread that constructs the loader, so callbacks are delivered on that
     * thread's looper, normally the UI thread.
     */
    private final Handler handler = new Handler();

    public interface ImageCallBack {
        public void imageLoaded(Drawable imageDrawable);
    }

    /**
     * Returns the drawable at once only on a live cache hit; otherwise it returns null and the
     * drawable arrives later through the callback.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallBack callback) {
        // 如果缓存过就从缓存中取出数据
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }

        executorService.submit(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    final Drawable drawable = loadImageToSDCARD(imageUrl);
                    if (drawable != null) {
                        imageCache.put(imageUrl, new SoftReference(drawable));
                    }
                    // The callback is posted even when decoding gave null, so callers must handle
                    // a null drawable; if an exception is thrown, the callback is never called.
                    handler.post(new Runnable() {
                        public void run() {
                            callback.imageLoaded(drawable);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return null;
    }

    /**
     * 根据URL从本地缓存目录中获取Drawable
     * 
     * @param imageUrl
     * @return
     */
    protected Drawable loadImageFromUrl(String imageUrl) {
        try {
            String filename = StringUtils.subImageUrl(imageUrl);
            // Reads only the local cache file and never the network; any failure is rethrown as an
            // unchecked exception.
            return Drawable.createFromPath(PATH_NAME + "/" + filename);
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * 从网络中获取图标到sdcard上
     * 
     * @param requestUrl
     * @return
     * @throws Exception
     */
    public Drawable loadImageToSDCARD(String requestUrl) throws Exception {
        Drawable mDrawable = null;
        if (Environment.getExternalStorageState() != null) {
            // 网络路径
            String url = requestUrl;
            // 本地路径
            String filename = StringUtils.subImageUrl(requestUrl);
            // 判断本地文件是否存在
            File dirs = new File(PATH_NAME);// 目录
            File file = new File(PATH_NAME + "/" + filename);
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
            // An existing file is treated as a complete earlier download and decoded directly.
            if (!file.exists()) {
                // 下载文件
                URL mUrl = new URL(url);

                InputStream fis = mUrl.openStream();
                DataInputStream dis = new DataInputStream(fis);

                // Downloading into a temp file in the same directory means the final path only
                // appears once all bytes are written, so another task never decodes a half-written
                // image.
                File tmp = File.createTempFile("img", ".tmp", dirs);
                FileOutputStream fos = new FileOutputStream(tmp);// write到本地
                // 读取到本地数据中
                int byteread = 0;
                byte[] buffer = new byte[1024];
                while ((byteread = dis.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteread);
                }
                mDrawable = Drawable.createFromPath(file.getPath());
                // 释放资源
                fis.close();
                dis.close();
                fos.close();
                // If the rename fails, for example because another task already produced the file,
                // the temp copy is discarded and whatever is at the final path is decoded.
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                    return Drawable.createFromPath(file.getPath());
                }
                // 加载本地的
                mDrawable = loadImageToSDCARD(requestUrl);
            } else {
                // 本地已经有图片
                mDrawable = Drawable.createFromPath(file.getPath());
            }
        } else {
            mDrawable = loadImageFromUrl(requestUrl);
        }
        return mDrawable;
    }
}
