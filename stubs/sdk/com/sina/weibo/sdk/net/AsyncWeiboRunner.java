// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner: the Weibo service can't be reached from here, so every request ends in the listener's onWeiboException.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

    public static void requestAsync(final String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Weibo is not reachable: " + url));
            }
        });
    }
}
