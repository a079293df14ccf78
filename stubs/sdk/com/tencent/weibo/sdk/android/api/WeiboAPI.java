// Stand-in for the Tencent Weibo SDK's WeiboAPI: posts to Tencent Weibo, which can't be reached from here, so each answers a failed ModelResult.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

    public WeiboAPI(AccountModel account) {
    }

    public void addWeibo(Context context, String content, String format, double longitude, double latitude,
            int syncflag, int compatibleflag, HttpCallback callback, Class<?> resultClass, int requestType) {
        FriendAPI.notReachable(callback);
    }

    public void addPic(Context context, String content, String format, double longitude, double latitude, Bitmap pic,
            int syncflag, int compatibleflag, HttpCallback callback, Class<?> resultClass, int requestType) {
        FriendAPI.notReachable(callback);
    }

    public void addPicUrl(Context context, String content, String format, double longitude, double latitude, String picUrl,
            int syncflag, int compatibleflag, HttpCallback callback, Class<?> resultClass, int requestType) {
        FriendAPI.notReachable(callback);
    }
}
