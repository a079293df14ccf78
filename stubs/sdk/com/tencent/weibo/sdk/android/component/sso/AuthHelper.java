// Stand-in for the Tencent Weibo SDK's AuthHelper: sign-in through the Tencent Weibo app, which is not installed here, so it ends in onWeiBoNotInstalled.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AuthHelper {
    private static OnAuthListener sListener;

    public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
        sListener = listener;
    }

    public static void unregister(Context context) {
        sListener = null;
    }

    public static void auth(Context context, String url) {
        final OnAuthListener listener = sListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiBoNotInstalled();
            }
        });
    }
}
