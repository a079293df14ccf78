// Stand-in for the Sina Weibo SDK's WeiboAuth: the app's registration with Weibo that a sign-in asks for.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
