package com.telmerex.imusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程下载一张网络图片，结果发给 handler：
 * 成功 what=0、obj 为 BitmapDrawable（每次都是新的位图，调用者可回收）；失败 what=1。
 */
public class NetworkDrawable {

    public static void getNetworkDrawable(final Context context, final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                InputStream in = null;
                try {
                    in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    handler.obtainMessage(0, new BitmapDrawable(context.getResources(), bitmap)).sendToTarget();
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }
}
