// Stand-in for the Sina Weibo SDK's StatusesAPI: posts to Weibo through AsyncWeiboRunner, which can't reach Weibo from here.
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
    private static final String API_SERVER = "https://api.weibo.com/2/statuses";

    public StatusesAPI(Oauth2AccessToken accessToken) {
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        AsyncWeiboRunner.requestAsync(API_SERVER + "/update.json", null, "POST", listener);
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        AsyncWeiboRunner.requestAsync(API_SERVER + "/upload.json", null, "POST", listener);
    }

    public void uploadUrlText(String content, String imageUrl, String picId, String lat, String lon, RequestListener listener) {
        AsyncWeiboRunner.requestAsync(API_SERVER + "/upload_url_text.json", null, "POST", listener);
    }
}
