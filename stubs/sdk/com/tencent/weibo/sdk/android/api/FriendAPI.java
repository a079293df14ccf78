// Stand-in for the Tencent Weibo SDK's FriendAPI: asks Tencent Weibo about friends, which can't be reached from here, so each answers a failed ModelResult.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class FriendAPI {

    public FriendAPI(AccountModel account) {
    }

    public void friendCheck(Context context, String format, String names, String fopenids, int flag,
            HttpCallback callback, Class<?> resultClass, int requestType) {
        notReachable(callback);
    }

    public void addFriend(Context context, String format, String name, String fopenids,
            HttpCallback callback, Class<?> resultClass, int requestType) {
        notReachable(callback);
    }

    /** Answers the callback, on the main thread, with a failed result (used by WeiboAPI too). */
    static void notReachable(final HttpCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new ModelResult(false, null, "Tencent Weibo is not reachable"));
            }
        });
    }
}
