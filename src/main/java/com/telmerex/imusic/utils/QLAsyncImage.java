package com.telmerex.imusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fenberen.musicplayer.util.AsyncImageLoader;

/**
 * 异步加载网络图片，以 Bitmap 回调。下载与缓存（内存与SD卡）由 AsyncImageLoader 完成；
 * 回调在创建本对象的线程上执行，失败时 bitmap 为 null。
 */
public class QLAsyncImage {

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String imageUrl);
    }

    private final AsyncImageLoader loader = new AsyncImageLoader();

    public QLAsyncImage(Context context) {
    }

    /**
     * @param imageView 显示图片的控件；由回调决定如何显示（如模糊、缩放），这里不直接设置
     */
    public void loadImage(final String imageUrl, ImageView imageView, final ImageCallback callback) {
        Drawable cached = loader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallBack() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                callback.imageLoaded(toBitmap(imageDrawable), imageUrl);
            }
        });
        if (cached != null) {
            callback.imageLoaded(toBitmap(cached), imageUrl);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
